package com.quamevio.quamevio;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed values shared by the app.
 */
public class Constants {

    /** Cohorts of users who were given a free trial. */
    public static final List<String> trialCohorts = Arrays.asList("51", "52", "57", "58", "61", "62", "63", "64");

    /** Ids of the mixes and DJs whose info ships as a raw XML resource ("raw/mix<id>", "raw/dj<id>"); none do. */
    public static final List<String> mixList = Arrays.asList();
    public static final List<String> djList = Arrays.asList();
}
