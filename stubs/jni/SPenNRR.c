/*
 * Stand-in for the recognition engine's native library (libSPenNRR.so), which only the vendor has.
 * NRRNativeInit loads it by name; the engine it would hold is the Java stand-in in
 * stubs/java/com/samsung/recognitionengine, so this library is empty.
 */
