/*
 * Names the five phases of the compiler's work cycle.
 */
package com.jalvedex.patterncompiler.block;

public enum MachineState { IDLE, SCANNING, READY, ENCODING, COMPLETE }
