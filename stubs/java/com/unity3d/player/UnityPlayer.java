// Stand-in for the games' Unity engine class: only the method that HookEntry hooks.
package com.unity3d.player;

public class UnityPlayer {
  public void windowFocusChanged(boolean hasFocus) {}
}
