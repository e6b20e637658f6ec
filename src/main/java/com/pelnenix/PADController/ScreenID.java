/*
 * Declares an enum type with no constants, so it has no values.
 */
package com.pelnenix.PADController;

public enum ScreenID {
    ;
}
