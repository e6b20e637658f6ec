// Replacement for the obfuscated websocket client (an nv-websocket-client build): the listener
// adapter; ag forwards nv-websocket-client's callbacks to it.
package com.b.a.a;

import java.util.List;
import java.util.Map;

public class ah {
    public void a(ag ws, Map<String, List<String>> headers) throws Exception {}
    public void a(ag ws, am serverClose, am clientClose, boolean closedByServer) throws Exception {}
    public void a(ag ws, String text) throws Exception {}
    public void a(ag ws, byte[] binary) throws Exception {}
    public void a(ag ws, String requestLine, List<String[]> headers) throws Exception {}
    public void a(ag ws, am frame) throws Exception {}
    public void a(ag ws, aq state) throws Exception {}
    public void b(ag ws, am frame) throws Exception {}
    public void c(ag ws, am frame) throws Exception {}
    public void d(ag ws, am frame) throws Exception {}
    public void e(ag ws, am frame) throws Exception {}
    public void f(ag ws, am frame) throws Exception {}
    public void g(ag ws, am frame) throws Exception {}
    public void h(ag ws, am frame) throws Exception {}
    public void i(ag ws, am frame) throws Exception {}
    public void j(ag ws, am frame) throws Exception {}
    public void a(ag ws, Throwable cause) throws Exception {}
    public void a(ag ws, aj cause) throws Exception {}
    public void a(ag ws, aj cause, am frame) throws Exception {}
    public void a(ag ws, aj cause, List<am> frames) throws Exception {}
    public void b(ag ws, aj cause) throws Exception {}
    public void b(ag ws, aj cause, am frame) throws Exception {}
    public void a(ag ws, aj cause, byte[] binary) throws Exception {}
    public void b(ag ws, aj cause, byte[] binary) throws Exception {}
}
