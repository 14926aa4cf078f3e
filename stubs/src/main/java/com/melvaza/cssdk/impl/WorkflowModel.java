/*
 * Stand-in for the content server's client SDK (in-process stand-in): in-memory model of workflow jobs and tasks.
 */
package com.melvaza.cssdk.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Jobs and tasks of the stand-in server by id; jobs and tasks take their ids from one counter.
 */
public class WorkflowModel {
    /** Jobs by id. */
    public final Map<Integer, Job> jobs = new LinkedHashMap<Integer, Job>();
    /** Tasks of all jobs by id. */
    public final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int lastId;

    /** A new id for a job or task (1, 2, ...). */
    public int newId() {
        return ++lastId;
    }

    /** A job. */
    public static class Job {
        /** Job id. */
        public final int id;

        /** A new job. */
        public Job(int id) {
            this.id = id;
        }
    }

    /** A task of a job. */
    public static class Task {
        /** Task id. */
        public final int id;
        /** Owning job. */
        public final Job job;

        /** A new task. */
        public Task(int id, Job job) {
            this.id = id;
            this.job = job;
        }
    }
}
