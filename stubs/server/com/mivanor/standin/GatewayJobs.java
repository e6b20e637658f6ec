// Stand-in for the payment gateway (see GatewayStandIn): what it answers to each request type.
package com.mivanor.standin;

import com.mivanor.standin.GatewayStandIn.Merchant;
import com.mivanor.standin.GatewayStandIn.RefusedException;

import java.util.Map;

import static com.mivanor.standin.GatewayStandIn.coded;
import static com.mivanor.standin.GatewayStandIn.map;
import static com.mivanor.standin.GatewayStandIn.xml;

class GatewayJobs {

    static Merchant session(GatewayStandIn g, String refId, String token) throws RefusedException {
        Merchant m = g.merchantByRef(refId);
        if (m == null || !m.token.equals(token)) throw new RefusedException("Invalid session, please login again");
        return m;
    }

    static String socket(GatewayStandIn g, String act, Map<String, String> r) throws Exception {
        switch (act) {
            case "wm24": { // login: key = merchant id, zz a = password
                Merchant m = g.merchants.get(r.get("key"));
                if (m == null || !m.password.equals(r.get("a"))) throw new RefusedException("Invalid merchant id or password");
                return coded(xml(map("a", "true", "b", "false", "c", m.name, "e", m.refId, "i", "INR", "j", m.token,
                        "g", "true", "h", "true", "k", "true", "l", "true", "m", "true", "n", "true", "r", "true",
                        "s", m.name, "t", "MID" + m.id.substring(6), "u", "TID" + m.id.substring(6), "v", "1 Main Road", "w", m.id), "zz"));
            }
            case "wm4": { // cash or cheque sale: e amount, f invoice, g Cash/Cheque, h/i cheque no/date
                Merchant m = session(g, r.get("key"), r.get("id"));
                if (r.get("e").isEmpty() || Double.parseDouble(r.get("e")) <= 0) throw new RefusedException("Invalid amount");
                Map<String, String> sale = map("type", r.get("g"), "amount", r.get("e"), "invoice", g.nextStan(), "voucher", "V" + g.nextStan(),
                        "date", GatewayStandIn.now("yyyy-MM-dd HH:mm:ss"), "chequeNo", r.get("h"), "chequeDate", r.get("i"), "notes", r.get("t"), "merchant", m.id);
                g.sales.add(sale);
                return coded(xml(map("a", sale.get("invoice"), "b", "MID" + m.id.substring(6), "c", "TID" + m.id.substring(6),
                        "d", sale.get("voucher"), "e", sale.get("date"), "f", r.get("f"), // f: the caller's invoice, g: the receipt
                        "g", xml(map("MERCHANTNAME", m.name, "MERCHANTADDRESS", "1 Main Road", "DATETIME", sale.get("date"), "MID", "MID" + m.id.substring(6),
                                "TID", "TID" + m.id.substring(6), "VOUCHERNO", sale.get("voucher"), "INVOICENO", sale.get("invoice"), "REFNO", r.get("f"),
                                "TXTYPE", sale.get("type"), "CURRENCY", "INR", "TOTALAMOUNT", sale.get("amount"), "TRXDATE", sale.get("date"),
                                "CHEQUENO", sale.get("chequeNo"), "CHEQUEDATE", sale.get("chequeDate")), "ReceiptData")), "zz"));
            }
            case "wm45": { // cash sale receipt with signature: b invoice, c voucher
                session(g, r.get("key"), r.get("id"));
                Map<String, String> sale = find(g, "invoice", r.get("b"));
                if (sale == null) sale = find(g, "voucher", r.get("c"));
                if (sale == null) throw new RefusedException("Transaction not found");
                sale.put("receipt", "uploaded");
                return coded(xml(map("a", "true"), "zz"));
            }
            case "wm18": { // cash (b CASH) or cheque (b BANK) sales of the days c to d (yyyy-M-d, either may be empty)
                Merchant m = session(g, r.get("key"), r.get("id"));
                java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-M-d", java.util.Locale.US);
                StringBuilder sb = new StringBuilder("<d>");
                for (Map<String, String> sale : sales(g, m, "CASH".equals(r.get("b")) ? "Cash" : "Cheque", null))
                    if (!sale.containsKey("voided") && (r.get("c").isEmpty() || !day.parse(sale.get("date")).before(day.parse(r.get("c"))))
                            && (r.get("d").isEmpty() || !day.parse(sale.get("date")).after(day.parse(r.get("d")))))
                        sb.append(xml(map("a", sale.get("date"), "b", sale.get("amount"), "c", sale.get("notes") == null ? "" : sale.get("notes"),
                                "d", sale.get("invoice"), "e", sale.get("voucher")), "zz"));
                if (sb.length() == 3) throw new RefusedException("Transaction not found");
                return coded(sb.append("</d>").toString());
            }
            case "wm53": { // cash or cheque void: c the sale's invoice (or voucher), d its amount
                Merchant m = session(g, r.get("key"), r.get("id"));
                Map<String, String> sale = find(g, "invoice", r.get("c"));
                if (sale == null) sale = find(g, "voucher", r.get("c"));
                if (sale == null || !m.id.equals(sale.get("merchant")) || !sale.get("type").matches("Cash|Cheque") || sale.containsKey("voided")
                        || !r.get("d").equals(sale.get("amount"))) throw new RefusedException("Transaction not found");
                sale.put("voided", "true");
                return coded(xml(map("a", "true", "c", "Void approved", "f", GatewayStandIn.now("yyyy-MM-dd HH:mm:ss")), "zz"));
            }
            case "wm7": case "wm54": { // card sale (wm54: pre-auth): i amount, d card data, b the card's EMV data
                Merchant m = session(g, r.get("key"), r.get("id"));
                String card = r.get("d");
                if (card.length() < 12) throw new RefusedException("Card data missing");
                if (r.containsKey("z") && !r.get("z").matches("[369]")) throw new RefusedException("Unknown EMI plan"); // z: the EMI plan (months) of an EMI sale
                String pan = card.replaceAll("^3B(\\d{12,19})D.*$", "$1");
                Map<String, String> sale = map("type", act.equals("wm54") ? "PreAuth" : "Card", "amount", r.get("i"), "last4", pan.substring(pan.length() - 4), "stan", g.nextStan(),
                        "rrn", "6345" + g.nextStan() + "01", "auth", "A" + g.nextStan(), "voucher", g.nextStan(), "date", GatewayStandIn.now("yyyy-MM-dd HH:mm:ss"),
                        "merchant", m.id, "batch", "0001", "emi", r.get("z"), "cardType", cardType(pan), "cash", r.get("s"), "notes", r.get("l")); // s: the cash of a sale with cash, l: notes
                g.sales.add(sale);
                return coded(xml(map("a", "true", "b", "00", "d", sale.get("stan"), "e", sale.get("rrn"), "f", sale.get("auth"), "g", sale.get("date"),
                        "i", "3012", "j", sale.get("cardType"), "k", "8A023030", "m", "MID" + m.id.substring(6), "n", "TID" + m.id.substring(6), "o", "0001",
                        "p", xml(map("MERCHANTNAME", m.name, "MERCHANTADDRESS", "1 Main Road", "DATETIME", sale.get("date"), "MID", "MID" + m.id.substring(6), // p: the receipt
                                "TID", "TID" + m.id.substring(6), "BATCHNO", "0001", "INVOICENO", sale.get("voucher"), "TXTYPE", "SALE", "CARDTYPE", sale.get("cardType"),
                                "CARDNO", "XXXX-XXXX-XXXX-" + sale.get("last4"), "EXPDT", "XX/XX", "AUTHCODE", sale.get("auth"), "RRNO", sale.get("rrn"), "STAN", sale.get("stan"),
                                "CURRENCY", "INR", "TOTALAMOUNT", sale.get("amount")), "ReceiptData"), "r", "MID" + m.id.substring(6), "s", "TID" + m.id.substring(6), "t", "0001", "u", sale.get("voucher")), "zz"));
            }
            case "wm17": case "wm146": { // void lookup: the card sale by last 4 digits (b), amount (c) and day (d, yyyy-M-d)
                Merchant m = session(g, r.get("key"), r.get("id"));
                java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-M-d", java.util.Locale.US);
                for (Map<String, String> sale : g.sales)
                    if (m.id.equals(sale.get("merchant")) && "Card".equals(sale.get("type")) && !sale.containsKey("voided")
                            && r.get("b").equals(sale.get("last4")) && r.get("c").equals(sale.get("amount"))
                            && day.parse(r.get("d")).equals(day.parse(sale.get("date"))))
                        return coded(xml(map("a", sale.get("date"), "b", sale.get("last4"), "c", sale.get("amount"), "f", sale.get("stan"),
                                "g", sale.get("voucher"), "h", sale.get("auth"), "i", sale.get("rrn")), "zz"));
                throw new RefusedException("Transaction not found");
            }
            case "wm51": case "wm147": case "wm57": { // void (wm57: of a pre-auth sale): c amount, d last 4 digits, e stan
                Merchant m = session(g, r.get("key"), r.get("id"));
                Map<String, String> sale = find(g, "stan", r.get("e"));
                if (sale == null || !m.id.equals(sale.get("merchant")) || !(act.equals("wm57") ? "PreAuth" : "Card").equals(sale.get("type"))
                        || sale.containsKey("voided") || !r.get("c").equals(sale.get("amount"))
                        || !r.get("d").equals(sale.get("last4"))) throw new RefusedException("Transaction not found");
                sale.put("voided", "true");
                return coded(xml(map("a", "true", "b", "Void approved", "g", GatewayStandIn.now("yyyy-MM-dd HH:mm:ss"), "h", sale.get("cardType"), "i", sale.get("cardType")), "zz"));
            }
            case "wm77": { // EMI plans of an issuer (b) for an amount (c): 3, 6 and 9 months
                session(g, r.get("key"), r.get("id"));
                double amount = Double.parseDouble(r.get("c"));
                StringBuilder sb = new StringBuilder("<r>");
                for (int months = 3, rate = 12; months <= 9; months += 3, rate++)
                    sb.append(xml(map("EMIBankCode", r.get("b"), "EMI_Month", "" + months, "EMI_Rate", rate + ".00",
                            "EMI_Amt", String.format("%.2f", amount * (1 + rate * months / 1200.0) / months), "Cash_Back_Rate", "0.00", "Cash_Back_Amt", "0.00"), "zz"));
                return coded(sb.append("</r>").toString());
            }
            case "wm52": { // auto reversal of a card sale the card declined (the sale named by stan e and amount c): h reason
                Map<String, String> sale = find(g, "stan", r.get("e"));
                if (sale == null || !r.get("c").equals(sale.get("amount"))) throw new RefusedException("Transaction not found");
                sale.put("reversed", r.get("h"));
                return coded(xml(map("a", "true", "b", "Reversed", "c", "Sale reversed"), "zz"));
            }
            case "wm48": { // card sale receipt with signature image: c amount, d stan
                session(g, r.get("key"), r.get("id"));
                Map<String, String> sale = find(g, "stan", r.get("d"));
                if (sale == null || !sale.get("amount").equals(r.get("c"))) throw new RefusedException("Transaction not found");
                sale.put("receipt", "uploaded");
                return coded(xml(map("a", "true", "b", "Y"), "zz"));
            }
            default:
                throw new RefusedException("Unknown request " + act);
        }
    }

    /** The merchant's sales of a type ("Card", "Cash", "Cheque"), of one day if given (yyyy-MM-dd or yyyy-M-d). */
    static java.util.List<Map<String, String>> sales(GatewayStandIn g, Merchant m, String type, String day) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-M-d", java.util.Locale.US);
        java.util.List<Map<String, String>> out = new java.util.ArrayList<Map<String, String>>();
        for (Map<String, String> s : g.sales)
            if (m.id.equals(s.get("merchant")) && type.equals(s.get("type")) && (day == null || day.isEmpty() || f.parse(day).equals(f.parse(s.get("date")))))
                out.add(s);
        return out;
    }

    /** The card's scheme, from its number's leading digits. */
    static String cardType(String pan) {
        if (pan.startsWith("4")) return "VISA";
        if (pan.matches("^(5[1-5]|2[2-7]).*")) return "MASTERCARD";
        if (pan.matches("^3[47].*")) return "AMEX";
        return pan.matches("^(60|65|81|82|508).*") ? "RUPAY" : "CARD";
    }

    static Map<String, String> find(GatewayStandIn g, String field, String value) {
        for (Map<String, String> s : g.sales) if (value != null && value.length() > 0 && value.equals(s.get(field))) return s;
        return null;
    }

    static String soap(GatewayStandIn g, String act, Map<String, String> r) throws Exception {
        switch (act) {
            case "wm32": { // last transaction of the merchant: mt1 t1 reference, t3 session
                Merchant m = session(g, r.get("t1"), r.get("t3"));
                Map<String, String> last = null;
                for (Map<String, String> sale : g.sales) if (m.id.equals(sale.get("merchant"))) last = sale;
                if (last == null) throw new RefusedException("No transaction found");
                return xml(map("t1", last.get("date"), "t2", "", "t3", java.util.Objects.toString(last.get("last4"), ""), "t4", last.get("amount"),
                        "t5", last.get("type"), "t6", last.get("notes") == null ? "" : last.get("notes"), "t7", last.get("voucher"), "t8", java.util.Objects.toString(last.get("auth"), ""),
                        "t9", java.util.Objects.toString(last.get("rrn"), ""), "t10", java.util.Objects.toString(last.get("stan"), ""), "t11", last.containsKey("voided") ? "Voided" : "Approved",
                        "t12", "", "t13", "MID" + m.id.substring(6), "t14", "TID" + m.id.substring(6), "t15", "0001"), "de");
            }
            case "wm33": { // card history: mt1 t1 reference, t3 session; mt3 t4 day (optional)
                Merchant m = session(g, r.get("t1"), r.get("t3"));
                StringBuilder sb = new StringBuilder("<de>");
                for (Map<String, String> sale : sales(g, m, "Card", r.get("pt4")))
                    sb.append(xml(map("t1", sale.get("date"), "t2", sale.get("last4"), "t3", sale.get("amount"), "t4", sale.get("cardType"), "t5", sale.get("notes"),
                            "t6", "", "t7", sale.get("stan"), "t8", sale.get("voucher"), "t9", sale.get("auth"), "t10", sale.get("rrn"),
                            "t11", sale.containsKey("voided") ? "Voided" : "Approved", "t12", ""), "mt1"));
                if (sb.length() == 4) throw new RefusedException("record not found");
                return sb.append("</de>").toString();
            }
            case "wm34": { // cash (mt3 t4 Cash) or cheque history: mt1 t1 reference, session in t3 (cash: t2, the SDK's stored token)
                boolean cash = "Cash".equals(r.get("pt4"));
                Merchant m = session(g, r.get("t1"), r.get(cash ? "version" : "t3"));
                StringBuilder sb = new StringBuilder("<de>");
                for (Map<String, String> sale : sales(g, m, r.get("pt4"), null))
                    sb.append(xml(map("t1", sale.get("date"), "t2", sale.get("amount"), "t3", sale.get("type"), "t4", sale.get("invoice"), "t5", sale.get("voucher"),
                            "t6", String.valueOf(sale.get("chequeDate")), "t7", String.valueOf(sale.get("chequeNo"))), "mt1"));
                if (sb.length() == 4) throw new RefusedException("record not found");
                return sb.append("</de>").toString();
            }
            case "wm36": case "wm37": { // card (wm36), cash or cheque (wm37, mt3 t3) summary: mt1 t1 reference, t3 session; mt3 t2 day
                Merchant m = session(g, r.get("t1"), r.get("t3"));
                double sold = 0, voided = 0;
                int n = 0, v = 0;
                for (Map<String, String> sale : sales(g, m, act.equals("wm36") ? "Card" : r.get("pt3"), r.get("pt2"))) {
                    if (sale.containsKey("voided")) { voided += Double.parseDouble(sale.get("amount")); v++; }
                    else { sold += Double.parseDouble(sale.get("amount")); n++; }
                }
                return xml(map("t1", "true", "t2", String.format("%.2f", sold), "t3", "" + n, "t4", String.format("%.2f", voided), "t5", "" + v,
                        "t6", String.format("%.2f", sold), "t7", "" + (n + v)), "de");
            }
            case "wm39": { // resend receipt: mt3 t2 mobile, t3 reference (RRN), t4 auth code
                Merchant m = session(g, r.get("t1"), r.get("t3"));
                Map<String, String> sale = find(g, "rrn", r.get("pt3"));
                if (sale == null || !m.id.equals(sale.get("merchant")) || !r.get("pt4").equals(sale.get("auth"))) throw new RefusedException("Transaction not found");
                sale.put("receiptSentTo", r.get("pt2"));
                return xml(map("t1", "true", "t2", "Receipt sent"), "de");
            }
            case "wm56": { // pre-auth sales: mt1 t1 reference, t3 session
                Merchant m = session(g, r.get("t1"), r.get("t3"));
                StringBuilder sb = new StringBuilder("<de>");
                for (Map<String, String> sale : sales(g, m, "PreAuth", null))
                    sb.append(xml(map("t1", sale.get("date"), "t2", sale.get("last4"), "t3", sale.get("amount"), "t4", "", "t5", "",
                            "t6", sale.get("stan"), "t7", sale.get("voucher"), "t8", sale.get("auth"), "t9", sale.get("rrn"), "t10", sale.get("voucher")), "mt1"));
                if (sb.length() == 4) throw new RefusedException("record not found");
                return sb.append("</de>").toString();
            }
            case "wm148": { // OTP for a void: mt1 t1 reference, t3 session; the gateway sends it to the merchant's mobile (kept in otp)
                session(g, r.get("t1"), r.get("t3"));
                g.otp = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                return "<de>" + xml(map("t1", "True", "t2", "OTP sent to the registered mobile"), "mt1") + "</de>";
            }
            case "wm149": { // OTP check before a void: mt1 t1 reference; mt3 t2 the OTP
                if (g.merchantByRef(r.get("t1")) == null || g.otp == null || !g.otp.equals(r.get("pt2"))) throw new RefusedException("Invalid OTP");
                g.otp = null;
                return "<de>" + xml(map("t1", "True", "t2", "OTP verified"), "mt1") + "</de>";
            }
            case "wm5": { // change PIN: mt1 t1 reference, t3 session; mt3 t2 new PIN, t3 current PIN
                Merchant m = session(g, r.get("t1"), r.get("t3"));
                if (!m.password.equals(r.get("pt3"))) throw new RefusedException("Invalid current PIN");
                if (r.get("pt2").length() < 6) throw new RefusedException("The new PIN must have 6 digits");
                m.password = r.get("pt2");
                return xml(map("t1", "true", "t2", "PIN changed successfully", "t3", m.token), "de");
            }
            default:
                throw new RefusedException("Unknown request " + act);
        }
    }

    /** The card sale a verification names by its reference (voucher, RRN or stan), as the verification APIs list its fields. */
    static Map<String, String> verified(GatewayStandIn g, String ref) {
        Map<String, String> sale = find(g, "voucher", ref);
        if (sale == null) sale = find(g, "rrn", ref);
        if (sale == null) sale = find(g, "stan", ref);
        if (sale == null || sale.get("auth") == null) return null;
        Merchant m = g.merchants.get(sale.get("merchant"));
        return map("InvoiceNO", sale.get("voucher"), "ReferenceNo", sale.get("rrn"), "Amount", sale.get("amount"), "TxnDate", sale.get("date"),
                "Merchant", m.name, "CardHolder", "", "TransactionNo", sale.get("stan"), "AuthCode", sale.get("auth"), "RRNO", sale.get("rrn"),
                "CardHolderMobile", "", "MerchantMobile", m.id, "DummyBatchNo", sale.get("batch"), "Card_Last_Digits", sale.get("last4"));
    }

    /** MswipeCardSaleVerificationApi: JSON {"client_code", "mer_invoiceno"}. */
    static String verification(GatewayStandIn g, String body) throws Exception {
        Map<String, String> sale = verified(g, new org.json.JSONObject(body).optString("mer_invoiceno"));
        return (sale == null ? new org.json.JSONObject().put("message", "Transaction not found") // no status: the SDK's "not found"
                : new org.json.JSONObject().put("status", true).put("VerificationData", new org.json.JSONObject(sale))).toString();
    }

    /** VerifyTxnUsingRefNo (SOAP 1.2, MSWIPEUTIL): the sale named by RefNo. */
    static String verifyTxn(GatewayStandIn g, String body) throws Exception {
        Map<String, String> sale = verified(g, GatewayStandIn.tag(body, "RefNo"));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<VerifyTxnUsingRefNoResponse xmlns=\"MSWIPEUTIL\"><VerifyTxnUsingRefNoResult><Status>" + (sale != null) + "</Status><Reason>"
                + (sale == null ? "Transaction not found" : "") + "</Reason>" + (sale == null ? "" : xml(sale, "ResponseData"))
                + "</VerifyTxnUsingRefNoResult></VerifyTxnUsingRefNoResponse></soap:Body></soap:Envelope>";
    }
}
