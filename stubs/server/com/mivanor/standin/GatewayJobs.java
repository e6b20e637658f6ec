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
            default:
                throw new RefusedException("Unknown request " + act);
        }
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
