package com.g.a.a;

/**
 * Stand-in for the network check library's callback (the library could not be named, so the
 * shortened names are kept): a() runs when a network is connected, b() when none is.
 */
public interface a_2 {
    void a();

    void b();
}
