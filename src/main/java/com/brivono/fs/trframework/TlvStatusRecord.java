package com.brivono.fs.trframework;

/** Lock status: serial (source id), state flags and the counter the advertisement reports (battery). */
class TlvStatusRecord extends TlvRecord {
    long sourceId;
    int flags;
    int counter;
}
