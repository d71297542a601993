/*
 * Capsule snapshot whose record equality decides whether commit accepts a preview.
 */
package com.obdavo.gachaworks.roll;

public record CapsuleFingerprint(
        String itemId,
        int componentsHash,
        int count,
        int inventorySlot,
        String hand) {
}
