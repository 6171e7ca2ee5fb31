// Stand-in for Vungle: play options.
package com.vungle.warren;

public class AdConfig {
}
