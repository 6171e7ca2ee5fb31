package com.games.gp.sdks.account;

/** Base of the classes that talk to the game servers through HttpClientUtil. */
public class BaseNet {
}
