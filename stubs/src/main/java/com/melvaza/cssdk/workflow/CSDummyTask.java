/*
 * Stand-in for the content server's client SDK (in-process stand-in): CSDummyTask, no-op task (timers/joins).
 */
package com.melvaza.cssdk.workflow;

/**
 * No-op task (timers/joins).
 */
public interface CSDummyTask extends CSTask {
}
