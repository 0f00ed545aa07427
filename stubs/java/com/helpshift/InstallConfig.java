/*
 * Stand-in for Helpshift's InstallConfig (install options). The app sets none.
 */
package com.helpshift;

public class InstallConfig {
    public static class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
