/*
 * Plain data holder whose public fields hold a task request: a task, an address and schema data
 * carrying description, website, issuer, tips, condition strings and APIs that each name an
 * intercept method and URL.
 */
package com.rendavex.transgate.entity;

import java.util.List;

public class RequestTaskInfo {
    public String task;

    public String alloc_address;
    public Schema schema_data;
    static public class API {
        public Intercept intercept;
    }
    static public class Intercept {
        public String method;
        public String url;
    }
    static public class Tips {
        public String message;
    }
    static public class Schema {
        public String desc;
        public String website;
        public String issuer;
        public Tips tips;
        public String[] hrCondition;
        public List<API> APIs;

    }
}
