/*
 * State captured by beginPreview; expiresAt is its start time plus PREVIEW_LIFETIME_MILLIS.
 */
package com.obdavo.gachaworks.roll;

import java.util.UUID;

public record PreviewSession(
        UUID sessionId,
        UUID playerId,
        CapsuleFingerprint capsuleFingerprint,
        String lootTableId,
        long dataRevision,
        long expiresAt) {
}
