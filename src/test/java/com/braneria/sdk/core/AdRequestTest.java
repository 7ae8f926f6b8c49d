/*
 * Checks that the AdRequest builder keeps the gender, leaves the birthday null when none is given,
 * stores keywords as a set without duplicates and hands out a keyword set that the caller cannot
 * use to change the request.
 */
package com.braneria.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class AdRequestTest {

    @Test
    public void builderCollectsTargeting() {
        AdRequest.Builder builder = new AdRequest.Builder().addGender(AdRequest.Gender.FEMALE)
                .addKeyword("games").addKeyword("puzzles").addKeyword("games");
        AdRequest request = builder.build();
        assertEquals(AdRequest.Gender.FEMALE, request.getGender());
        assertNull(request.getBirthday());
        assertEquals(new HashSet<String>(Arrays.asList("games", "puzzles")), request.getKeywords());
        // Clearing the returned set must leave the request with 2 keywords, so each getKeywords
        // call is expected to return a set separate from the request's own.
        request.getKeywords().clear();
        assertEquals(2, request.getKeywords().size());
    }
}
