/*
 * Layout of one frame type: leading id byte, header size, and where the length field sits.
 */
package com.bbpos.audio;

class FieldSpec {

    public int id;

    public int offset;

    public int size;

    public int headerSize;

}
