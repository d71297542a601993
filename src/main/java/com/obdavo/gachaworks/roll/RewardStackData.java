/*
 * One reward stack as plain data; the three-argument constructor sets poolIndex to 0.
 */
package com.obdavo.gachaworks.roll;

public record RewardStackData(
        String itemId,
        int count,
        String componentsSnbt,
        int poolIndex) {

    public RewardStackData(String itemId, int count, String componentsSnbt) {
        this(itemId, count, componentsSnbt, 0);
    }
}
