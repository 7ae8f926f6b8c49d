/*
 * Holds the gender, birthday and keywords for an ad request, which the nested builder collects and
 * build hands to the constructor.
 */
package com.braneria.sdk.core;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

class AdRequest {

    private Gender gender;
    private Date birthday;
    private Set<String> keywords;

    private AdRequest() {}

    public AdRequest(Builder builder) {
        gender = builder.gender;
        birthday = builder.birthday;
        // The builder's own set is kept here, not a copy, so keywords the same builder adds after
        // build also appear in this request.
        keywords = builder.keywords;
    }

    public Gender getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Set<String> getKeywords() {
        // Returns a copy, so callers' changes never reach the stored set.
        return new HashSet<String>(keywords);
    }

    public static class Builder {

        private Gender gender;
        private Date birthday;
        private Set<String> keywords;

        public Builder() {
            // Starts empty so addKeyword works at once; a repeated keyword is kept only once.
            keywords = new HashSet<String>();
        }

        public Builder addGender(Gender gender) {
            this.gender = gender;
            return this;
        }

        public Builder addBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    public enum Gender {
        MALE, FEMALE
    }
}
