package com.jalderio.mus.newplugin;

/**
 * Unity's ExitGame: the SDK's exit, which closes the game when the SDK agrees.
 */
public class UnityExitGameInterface {

    public static void ExitGame() {
        UnityInterfaceImp.instance.SDKShowExit();
    }
}
