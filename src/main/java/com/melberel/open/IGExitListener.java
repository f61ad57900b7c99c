/*
 * Called by IGSDK.exit only after the user confirms the exit dialog.
 */
package com.melberel.open;

public interface IGExitListener {
    void onExit();
}
