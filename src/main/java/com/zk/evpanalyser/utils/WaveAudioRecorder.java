/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.zk.evpanalyser.utils;

public class WaveAudioRecorder {}
