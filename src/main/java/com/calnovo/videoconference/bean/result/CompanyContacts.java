/*
 * Holds the parsed contact list. data stays null when absent, and Contact exposes only a name,
 * with no setter.
 */
package com.calnovo.videoconference.bean.result;

import java.util.List;

/**
 * Answer of GET /api/users: {"data": [{"name": ...}]}.
 */
public class CompanyContacts {
    private List<Contact> data;

    public List<Contact> getData() {
        return data;
    }

    public static class Contact {
        private String name;

        public String getName() {
            return name;
        }
    }
}
