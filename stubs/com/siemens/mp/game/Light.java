/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Light), which no registry serves. The
 * backlight is a device: each call prints one line instead.
 */
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
        System.out.println("[light] on");
    }

    public static void setLightOff() {
        System.out.println("[light] off");
    }
}
