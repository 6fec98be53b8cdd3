/*
 * An empty public class with no fields, constructors or methods declared.
 */
package com.seltarix.sound.zsix;

public class DataBindingTriggerClass {}
