/* The base bundle the preload pool loads: no JavaScript runs on this JVM, so it holds none. */
