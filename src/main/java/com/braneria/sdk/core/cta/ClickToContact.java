/*
 * Builds an add-contact action from a braced property list. The constructor parses the properties
 * and builds a one-line postal address in advance. perform then puts the name, email, phone,
 * company, postal address, fax and work URL into an insert intent for a new raw contact.
 */
package com.braneria.sdk.core.cta;

import android.content.Intent;

import com.braneria.sdk.core.AdModel;
import com.braneria.sdk.core.Log;

public class ClickToContact extends AbstractClickToAction {
    
    /**
     * The order of these keys sets the order of the parts in the built address.
     */
    private static final String[] POSTAL_KEYS =
            new String[] { "street", "city", "state", "zip", "country" };
    private static final String ADDRESS_DELIM = ", ";
    
    private PropertiesMap properties;
    private String postal = "";
    
    public ClickToContact(String url) throws ParseActionException {
        super(url);
        properties = parseProperties(url);
        postal = parsePostal();
    }
    
    /**
     * Appends street, city, state and zip, each followed by ", ", skipping empty ones, then adds
     * the country. When the country is empty, the trailing delimiter is cut instead. With street
     * A, zip B and no country, the text A, B, becomes A, B.
     */
    private String parsePostal() {
        StringBuilder sb = new StringBuilder();
        final int n = POSTAL_KEYS.length;
        for (int i = 0; i < n - 1; i++) {
            String postalValue = properties.get(POSTAL_KEYS[i]);
            if (!postalValue.isEmpty()) {
                sb.append(postalValue);
                sb.append(ADDRESS_DELIM);
            }
        }
        if (n - 1 >= 0) {
            String postalValue = properties.get(POSTAL_KEYS[n - 1]);
            if (!postalValue.isEmpty()) {
                sb.append(postalValue);
            } else if (sb.length() > 0) {
                sb.setLength(sb.length() - ADDRESS_DELIM.length());
            }
        }
        return sb.toString();
    }
    
    /**
     * The last name and its leading space are added only when the lastName key is present.
     */
    public String getFullName() {
        return properties.get("firstName")
                + (properties.containsKey("lastName")? " " + properties.get("lastName"): "");
    }
    
    public String getFirstName() {
        return properties.get("firstName");
    }
    
    public String getLastName() {
        return properties.get("lastName");
    }
    
    public String getPhoneNumber() {
        return properties.get("phone");
    }
    
    public String getEmail() {
        return properties.get("email");
    }
    
    public String getCompany() {
        return properties.get("company");
    }
    
    public String getFax() {
        return properties.get("fax");
    }
    
    public String getWorkUrl() {
        return properties.get("url");
    }
    
    public String getPostal() {
        return postal;
    }
    
    public void perform(AdModel ad) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // When there are no properties, nothing is launched and no failure is reported.
        if (!properties.isEmpty()) {
            intent.setType("vnd.android.cursor.dir/raw_contact");
            intent.putExtra("name", getFullName());
            intent.putExtra("email", getEmail());
            intent.putExtra("phone", getPhoneNumber());
            intent.putExtra("company", getCompany());
            intent.putExtra("postal", getPostal());
            intent.putExtra("secondary_phone", getFax());
            // 4 is the work fax phone type
            intent.putExtra("secondary_phone_type", 4);
            // The work URL is stored in the contact's notes field.
            intent.putExtra("notes", getWorkUrl());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            try {
                ad.getApplicationContext().startActivity(intent);
            } catch(Exception e) {
                Log.e(ClickToContact.class.getSimpleName() + " throws: " + e.getMessage());
                ad.onClickthroughFailure();
            }
        }
    }
    
}
