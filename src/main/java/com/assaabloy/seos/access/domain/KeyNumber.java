/*
 * Names the three key numbers a keyset can report.
 */
package com.assaabloy.seos.access.domain;

public enum KeyNumber {
    KEY_0,
    KEY_1,
    KEY_2
}
