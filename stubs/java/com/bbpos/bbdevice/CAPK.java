// Stand-in for the BBPOS card reader SDK (a device): a certification-authority public key entry.
package com.bbpos.bbdevice;

public class CAPK {
    public String rid, index, modulus, exponent;
}
