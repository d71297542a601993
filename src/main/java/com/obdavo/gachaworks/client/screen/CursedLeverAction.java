/*
 * A lever pull either does nothing or sends a continue request.
 */
package com.obdavo.gachaworks.client.screen;

public enum CursedLeverAction { NOTHING, SEND_CONTINUE }
