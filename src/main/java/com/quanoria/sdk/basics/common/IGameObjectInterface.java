/*
 * Holds the name of the Unity game object that callbacks target.
 */
package com.quanoria.sdk.basics.common;

public interface IGameObjectInterface {

    String getGameObjectName();

    void setGameObjectName(String gameObjectName);
}
