/*
 * Base record; TlvParser leaves unknown types as plain instances with valid false.
 */
package com.brivono.fs.trframework;

/** One type-length-value record of a lock's manufacturer data; valid when its value had the length its type needs. */
class TlvRecord {
    boolean valid;
}
