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
                        "d", sale.get("voucher"), "e", sale.get("date")), "zz"));
            }
            case "wm45": { // cash sale receipt with signature: b invoice, c voucher
                session(g, r.get("key"), r.get("id"));
                Map<String, String> sale = find(g, "invoice", r.get("b"));
                if (sale == null) sale = find(g, "voucher", r.get("c"));
                if (sale == null) throw new RefusedException("Transaction not found");
                sale.put("receipt", "uploaded");
                return coded(xml(map("a", "true"), "zz"));
            }
            default:
                throw new RefusedException("Unknown request " + act);
        }
    }

    static Map<String, String> find(GatewayStandIn g, String field, String value) {
        for (Map<String, String> s : g.sales) if (value != null && value.length() > 0 && value.equals(s.get(field))) return s;
        return null;
    }

    static String soap(GatewayStandIn g, String act, Map<String, String> r) throws Exception {
        switch (act) {
            default:
                throw new RefusedException("Unknown request " + act);
        }
    }

    static String verification(GatewayStandIn g, String body) throws Exception {
        throw new RefusedException("not found");
    }

    static String verifyTxn(GatewayStandIn g, String body) throws Exception {
        throw new RefusedException("not found");
    }
}
