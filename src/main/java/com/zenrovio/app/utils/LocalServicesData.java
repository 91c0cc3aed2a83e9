/*
 * Supplies a fixed, in-memory catalogue of service categories and bookable services, built from
 * the client model types CategoriesResponse.CategoryItem and ServicesResponse.ServiceItem.
 * Categories and services are tied only by string: a service's category value equals the slug of
 * one category, so getLocalCategories, getBeauticianCategories and getLocalServices must keep
 * those strings in step. Each public getter allocates a fresh list of new items on every call, and
 * nothing is cached or shared between calls. getCategoryColor answers slug questions by rebuilding
 * and scanning both category lists, while isBeauticianCategory checks against its own hard-coded
 * set of slugs.
 */
package com.zenrovio.app.utils;

import com.zenrovio.app.models.client.CategoriesResponse;
import com.zenrovio.app.models.client.ServicesResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields, only static builders and lookups, so calls need no setup and have no required
 * order between them.
 */
public class LocalServicesData {

    /**
     * Returns the thirteen general home-service categories in display order, which is not id
     * order: ids run 1, 17, 13, 3 and so on, and 2, 10, 11 and 12 are unused. A new ArrayList is
     * built per call, so a caller may sort or remove entries without affecting any other caller.
     * Each slug here is the value that entries in getLocalServices carry as their category, and
     * getCategoryColor scans this list before the beautician one.
     */
    public static List<CategoriesResponse.CategoryItem> getLocalCategories() {
        List<CategoriesResponse.CategoryItem> categories = new ArrayList<>();
        
        // Arguments are id, display name, slug, icon key and hex color. The hex string is what
        // getCategoryColor returns for this slug, and #0066FF is also the value that lookup falls
        // back to for unknown slugs.
        categories.add(createCategory(1, "AC Services", "ac-services", "snowflake", "#0066FF")); // Blue
        // The tools icon key is reused by Handyman below, so icon is not a unique key; use id or
        // slug to tell categories apart.
        categories.add(createCategory(17, "Installations", "installations", "tools", "#FF3B30")); // Red
        categories.add(createCategory(13, "Home Appliances", "home-appliances", "blender", "#6366F1")); // Indigo
        categories.add(createCategory(3, "Electrician", "electrician", "bolt", "#F59E0B")); // Amber
        categories.add(createCategory(4, "Plumber", "plumber", "faucet", "#10B981")); // Green
        categories.add(createCategory(8, "Geyser", "geyser", "fire", "#F97316")); // Orange
        categories.add(createCategory(7, "Carpenter", "carpenter", "hammer", "#8B5CF6")); // Purple
        categories.add(createCategory(16, "Handyman", "handyman", "tools", "#6B7280")); // Gray
        // Painting and Installations are both marked red but use different hex values, #EF4444 and
        // #FF3B30, so a color string cannot identify a category.
        categories.add(createCategory(14, "Painting", "painting", "paint-roller", "#EF4444")); // Red
        categories.add(createCategory(15, "Pest Control", "pest-control", "bug", "#14B8A6")); // Teal
        categories.add(createCategory(9, "Solar", "solar", "solar-panel", "#EAB308")); // Yellow
        // Cleaning and Cleaning Services are separate categories with slugs cleaning and
        // cleaning-services. Each service carries one category string, so filtering on one of
        // these slugs never returns the other's services.
        categories.add(createCategory(5, "Cleaning", "cleaning", "broom", "#EC4899")); // Pink
        categories.add(createCategory(6, "Cleaning Services", "cleaning-services", "sparkles", "#00C853")); // Green

        return categories;
    }

    /**
     * Returns the nine beauty categories, ids 101 to 109, kept in a list separate from
     * getLocalCategories. Slugs do not always follow the names: Facials uses facial, Bridal &
     * Makeup uses bridal and Skin Care uses skincare, so code matching services must use the slug,
     * not a lowercased name. Like the other getter, each call returns a new mutable list.
     */
    public static List<CategoriesResponse.CategoryItem> getBeauticianCategories() {
        List<CategoriesResponse.CategoryItem> categories = new ArrayList<>();
        
        // Shared by all nine entries, so getCategoryColor returns #DB2777 for every beauty slug
        // and the color cannot tell these categories apart.
        String pinkColor = "#DB2777"; // Pink

        categories.add(createCategory(101, "Facials", "facial", "spa", pinkColor));
        categories.add(createCategory(102, "Waxing", "waxing", "magic", pinkColor));
        categories.add(createCategory(103, "Threading", "threading", "eye", pinkColor));
        categories.add(createCategory(104, "Nails", "nails", "hand-sparkles", pinkColor));
        categories.add(createCategory(105, "Bridal & Makeup", "bridal", "heart", pinkColor));
        categories.add(createCategory(106, "Mehndi", "mehndi", "hand-holding-heart", pinkColor));
        categories.add(createCategory(107, "Hair", "hair", "cut", pinkColor));
        // The slug spa here and the icon key spa on Facials are separate fields: matching on slug
        // finds Spa & Massage, while matching on icon would find Facials.
        categories.add(createCategory(108, "Spa & Massage", "spa", "hot-tub", pinkColor));
        categories.add(createCategory(109, "Skin Care", "skincare", "star", pinkColor));

        return categories;
    }

    /**
     * Answers by exact, case-sensitive comparison against ten fixed slugs, without consulting
     * getBeauticianCategories. Nine of them equal the slugs in that list. beautician-services is
     * extra and matches no category built in this class, so getCategoryColor gives it the default
     * #0066FF. For example, facial returns true and Facial returns false. A slug added to
     * getBeauticianCategories is not recognised here until it is also added to this chain.
     */
    public static boolean isBeauticianCategory(String slug) {
        // Null is treated as not a beauty slug; the guard is needed because the chain below calls
        // equals on slug itself.
        if (slug == null) return false;
        return slug.equals("beautician-services") || 
               slug.equals("facial") || 
               slug.equals("waxing") || 
               slug.equals("threading") || 
               slug.equals("nails") || 
               slug.equals("bridal") || 
               slug.equals("mehndi") || 
               slug.equals("hair") || 
               slug.equals("spa") || 
               slug.equals("skincare");
    }

    /**
     * Sets only the five fields passed in on a freshly constructed item; any other field of
     * CategoryItem keeps whatever its no-argument constructor leaves. Each call makes a new
     * object, so items are never shared between lists or calls.
     */
    private static CategoriesResponse.CategoryItem createCategory(int id, String name, String slug, String icon, String color) {
        CategoriesResponse.CategoryItem item = new CategoriesResponse.CategoryItem();
        item.id = id;
        item.name = name;
        item.slug = slug;
        item.icon = icon;
        item.color = color;
        return item;
    }

    /**
     * Resolves a slug to its hex color by linear search, first through getLocalCategories and then
     * through getBeauticianCategories, returning the first match. Both lists are rebuilt on every
     * call, 22 new items per lookup, which adds up if this is called once per row of a long list.
     * Examples: plumber gives #10B981, waxing gives #DB2777, and an unknown slug or null gives
     * #0066FF. Because local categories are scanned first, a slug later added to both lists would
     * take the local color.
     */
    public static String getCategoryColor(String slug) {
        // Null short-circuits to the default before the loops, since slug.equals below would throw
        // on null.
        if (slug == null) return "#0066FF";
        
        for (CategoriesResponse.CategoryItem cat : getLocalCategories()) {
            // Calling equals on the argument rather than on cat.slug means a category with a null
            // slug simply does not match, instead of throwing.
            if (slug.equals(cat.slug)) return cat.color;
        }
        for (CategoriesResponse.CategoryItem cat : getBeauticianCategories()) {
            if (slug.equals(cat.slug)) return cat.color;
        }
        // Same value as the null case and as the AC Services color, so the returned string alone
        // cannot tell a miss from a real ac-services lookup.
        return "#0066FF";
    }

    /**
     * Builds the full service catalogue in one list, grouped by category and returned in the order
     * added; a new list and new items are created on every call. The third argument links each
     * service to a category slug, and every slug used here exists in getLocalCategories or
     * getBeauticianCategories. Most entries set oldPrice to roughly 1.3 times price, e.g. 500
     * gives 650 and 2150 gives 2800, but the beauty entries use other ratios, such as 1500 to
     * 2000. Ratings are decimal strings and reviews are whole counts, stored as given.
     */
    public static List<ServicesResponse.ServiceItem> getLocalServices() {
        List<ServicesResponse.ServiceItem> services = new ArrayList<>();

        // AC SERVICES
        services.add(createService("svc-001new", "AC Repairing", "ac-services", 500, 650, "4.8", 207, "7 days", Arrays.asList("Expert AC diagnosis", "Complete system check", "Heavy discount analyzed")));
        // Passing a tenth argument selects the overload that sets image; entries without it get a
        // null image from the nine-argument overload. Ids are plain labels, not list positions,
        // and this group's ids end in new.
        services.add(createService("svc-002new", "AC Power Jet Clean", "ac-services", 2150, 2800, "4.6", 317, "30 days", Arrays.asList("Deep cleaning indoor & outdoor unit", "Pressure wash with chemicals", "Gas pressure check included"), "images/ac_power_jet_clean_fc_vendor.png"));
        services.add(createService("svc-003new", "AC Installation", "ac-services", 2500, 3250, "4.1", 706, "30 days", Arrays.asList("Professional split AC mounting", "Copper pipe installation", "Complete installation")));
        services.add(createService("svc-004new", "AC Dismounting", "ac-services", 1500, 1950, "4.5", 428, "7 days", Arrays.asList("Safe AC removal", "Gas recovery", "Indoor and outdoor unit dismounting")));
        services.add(createService("svc-005new", "AC Shifting", "ac-services", 3500, 4550, "4.9", 231, "30 days", Arrays.asList("Safe dismounting of old unit", "Professional installation of new unit", "Complete shifting solution")));
        services.add(createService("svc-006new", "AC Jet Clean & Shifting", "ac-services", 5000, 6500, "4.2", 314, "30 days", Arrays.asList("Recommended for shifting", "Power clean like new AC", "Heavy discount analyzed")));
        // Entries with rating 4.5, 100 reviews and an empty warranty follow one pattern: the first
        // description line repeats the name and the other two are the same generic lines. Warranty
        // is the empty string rather than null here, so code testing for no warranty has to treat
        // empty as well as null.
        services.add(createService("svc-221", "AC Mounting and Dismounting + General Service", "ac-services", 2000, 2600, "4.5", 100, "", Arrays.asList("AC Mounting and Dismounting + General Service", "Professional service", "Satisfaction guaranteed")));

        // GEYSER SERVICES
        services.add(createService("svc-016", "Geyser Repair Visit & Inspection", "geyser", 700, 910, "4.4", 496, "7 days", Arrays.asList("Complete geyser diagnosis", "Thermostat check", "Leak detection"), "images/geyser_repair_fc_vendor.png"));
        // Within each group the older entries run in ascending price order, here 700, 700, 1100,
        // 1100, 1300, 2000. Later svc-2xx entries are appended after them, so the list is not
        // sorted by price overall and a caller needing price order must sort it.
        services.add(createService("svc-021", "Geyser Checkup & Maintenance", "geyser", 700, 910, "4.6", 810, "7 days", Arrays.asList("Annual geyser maintenance", "Anode rod check", "Performance optimization")));
        services.add(createService("svc-018", "Electric Geyser Repair", "geyser", 1100, 1430, "4.1", 498, "15 days", Arrays.asList("Electric geyser element check", "Thermostat replacement", "Safety feature testing")));
        services.add(createService("svc-019", "Instant Geyser Repair", "geyser", 1100, 1430, "4.2", 742, "15 days", Arrays.asList("Instant water heater repair", "Flow sensor check", "Temperature control fix")));
        services.add(createService("svc-017", "Gas Geyser Repair", "geyser", 1300, 1690, "4.2", 866, "15 days", Arrays.asList("Gas geyser fault diagnosis", "Burner cleaning", "Pilot light repair")));
        services.add(createService("svc-020", "Geyser Installation", "geyser", 2000, 2600, "4.9", 702, "30 days", Arrays.asList("New geyser installation", "Hot/cold water piping", "Safety valve installation"), "images/geyser_installation_fc_vendor.png"));
        // Several subtypes share this one entry at a single price of 1500; the subtype is only
        // text in the name and not a separate field.
        services.add(createService("svc-254", "Geyser subtypes (Instant/Gas Install/Service/Dismounting)", "geyser", 1500, 1950, "4.5", 100, "", Arrays.asList("Geyser subtypes", "Professional service", "Satisfaction guaranteed")));

        // ELECTRICIAN SERVICES
        services.add(createService("svc-024", "Light Point Installation", "electrician", 400, 520, "4.2", 772, "7 days", Arrays.asList("New light point wiring", "Switch installation", "LED fitting")));
        services.add(createService("svc-025", "Switch & Socket Repair", "electrician", 400, 520, "4.4", 440, "7 days", Arrays.asList("Faulty switch replacement", "Socket repair", "Safe electrical connections")));
        services.add(createService("svc-022", "Ceiling Fan Installation", "electrician", 700, 910, "4.6", 201, "7 days", Arrays.asList("New ceiling fan fitting", "Hook installation", "Speed regulator setup")));
        services.add(createService("svc-027", "MCB/RCD Breaker Replacement", "electrician", 700, 910, "4.1", 430, "15 days", Arrays.asList("Circuit breaker replacement", "Overload protection", "Short circuit prevention")));
        services.add(createService("svc-029", "Short Circuit Diagnosis", "electrician", 700, 910, "4.5", 319, "7 days", Arrays.asList("Short circuit detection", "Wire tracing", "Repair and safety check")));
        services.add(createService("svc-031", "Full House Rewiring (Per Point)", "electrician", 700, 910, "4.4", 745, "30 days", Arrays.asList("Per point rewiring estimate", "Old wire removal", "Safety compliance")));
        // svc-022b is a separate id from svc-022 above, Ceiling Fan Installation. The two entries
        // share only the id prefix.
        services.add(createService("svc-022b", "Electrician Inspection Visit", "electrician", 1000, 1300, "4.6", 610, "7 days", Arrays.asList("Diagnosis and minor repairs", "Full system check", "Expert recommendation"), "images/electrician_inspection_fc_vendor.png"));
        services.add(createService("svc-028", "Electric Panel Repair", "electrician", 1300, 1690, "4.2", 609, "15 days", Arrays.asList("Panel board repair", "Busbar check", "Load balancing")));
        services.add(createService("svc-030", "UPS/Inverter Repair & Installation", "electrician", 1300, 1690, "4.7", 629, "15 days", Arrays.asList("UPS repair and battery check", "Inverter installation", "Battery replacement")));
        services.add(createService("svc-026", "MCB Box Installation", "electrician", 2000, 2600, "4.7", 690, "30 days", Arrays.asList("MCB distribution board", "Circuit protection", "Professional wiring")));
        // 7000 is the highest electrician price. Prices are plain int amounts with no currency or
        // unit attached, so per-point or per-job meaning exists only in the name.
        services.add(createService("svc-023", "Complete Home Wiring", "electrician", 7000, 9100, "4.3", 336, "30 days", Arrays.asList("Full house electrical wiring", "New points installation", "MCB panel setup")));
        services.add(createService("svc-237", "SMD Lights Installation", "electrician", 300, 390, "4.5", 100, "", Arrays.asList("SMD Lights Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-238", "LED TV Mounting/Dismounting", "electrician", 600, 780, "4.5", 100, "", Arrays.asList("LED TV Mounting/Dismounting", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-239", "Switchboard Button/Socket Replacement", "electrician", 200, 260, "4.5", 100, "", Arrays.asList("Switchboard Button/Socket Replacement", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-240", "Change Over Switch Installation", "electrician", 800, 1040, "4.5", 100, "", Arrays.asList("Change Over Switch Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-241", "Pressure Motor Installation", "electrician", 1000, 1300, "4.5", 100, "", Arrays.asList("Pressure Motor Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-242", "Exhaust Fan Installation", "electrician", 400, 520, "4.5", 100, "", Arrays.asList("Exhaust Fan Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-243", "Fan Dimmer Switch Installation", "electrician", 300, 390, "4.5", 100, "", Arrays.asList("Fan Dimmer Switch Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-244", "Fancy Light Installation", "electrician", 500, 650, "4.5", 100, "", Arrays.asList("Fancy Light Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-245", "Tube Light (Install/Replace/Repair)", "electrician", 300, 390, "4.5", 100, "", Arrays.asList("Tube Light (Install/Replace/Repair)", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-246", "Sub-Meter Installation", "electrician", 1200, 1560, "4.5", 100, "", Arrays.asList("Sub-Meter Installation", "Professional service", "Satisfaction guaranteed")));

        // PLUMBER SERVICES
        services.add(createService("svc-037", "Muslim Shower Installation", "plumber", 400, 520, "4.5", 382, "7 days", Arrays.asList("Bidet shower installation", "Health faucet fitting", "Bracket mounting")));
        services.add(createService("svc-032", "Tap/Faucet Repair", "plumber", 500, 650, "4.4", 587, "7 days", Arrays.asList("Leaking tap repair", "Faucet replacement", "Water saving fittings")));
        services.add(createService("svc-033", "Pipe Leakage Repair", "plumber", 700, 910, "4.8", 496, "15 days", Arrays.asList("Water pipe leak detection", "Joint repair", "Concealed pipe fixing")));
        services.add(createService("svc-042", "Piping Change & Installation", "plumber", 700, 910, "4.7", 319, "30 days", Arrays.asList("Old pipe replacement", "CPVC/PPR piping", "Complete piping solutions")));
        services.add(createService("svc-041", "Water Purifier Repair", "plumber", 700, 910, "4.5", 854, "15 days", Arrays.asList("RO water purifier service", "Filter replacement", "TDS check")));
        services.add(createService("svc-039", "Water Pump Repair", "plumber", 1000, 1300, "4.3", 191, "15 days", Arrays.asList("Submersible pump repair", "Motor check", "Pressure testing")));
        services.add(createService("svc-034", "Blocked Drain Cleaning", "plumber", 1000, 1300, "4.4", 662, "7 days", Arrays.asList("Drain blockage removal", "Chemical treatment", "Preventive maintenance")));
        services.add(createService("svc-036", "Toilet/Commode Installation & Repair", "plumber", 1000, 1300, "4.1", 227, "15 days", Arrays.asList("Commode installation", "Flush mechanism repair", "Leak fixing")));
        services.add(createService("svc-038", "Water Motor Installation & Repair", "plumber", 1300, 1690, "4.9", 438, "15 days", Arrays.asList("Water pump installation", "Motor winding check", "Auto controller fitting")));
        services.add(createService("svc-035", "Sewer Line Cleaning", "plumber", 2000, 2600, "4.4", 496, "7 days", Arrays.asList("Main sewer line clearance", "Machine cleaning", "Root removal")));
        // Muslim Shower, Toilet/Commode, Water Motor and Overhead Tank entries in this group
        // reappear under installations with new ids and the same price, oldPrice, rating and
        // reviews. A price change made here is not picked up by those copies.
        services.add(createService("svc-040", "Overhead Tank Installation", "plumber", 2500, 3250, "4.4", 793, "30 days", Arrays.asList("Water tank installation", "Stand fabrication", "Float valve setup")));
        services.add(createService("svc-222", "Mixer Tap Installation", "plumber", 500, 650, "4.5", 100, "", Arrays.asList("Mixer Tap Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-223", "Single Tap Installation", "plumber", 300, 390, "4.5", 100, "", Arrays.asList("Single Tap Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-224", "Sink Spindle Change", "plumber", 200, 260, "4.5", 100, "", Arrays.asList("Sink Spindle Change", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-225", "Hot or Cold Water Piping", "plumber", 1000, 1300, "4.5", 100, "", Arrays.asList("Hot or Cold Water Piping", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-226", "Washroom Accessory Installation", "plumber", 600, 780, "4.5", 100, "", Arrays.asList("Washroom Accessory Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-227", "Automatic Washing Machine Installation (w/ wiring)", "plumber", 1200, 1560, "4.5", 100, "", Arrays.asList("Automatic Washing Machine Installation (w/ wiring)", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-228", "Commode Tank Machine Replacement/Repair", "plumber", 800, 1040, "4.5", 100, "", Arrays.asList("Commode Tank Machine Replacement/Repair", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-229", "Gas Pipe Wiring", "plumber", 1500, 1950, "4.5", 100, "", Arrays.asList("Gas Pipe Wiring", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-230", "House Plumbing Work", "plumber", 2500, 3250, "4.5", 100, "", Arrays.asList("House Plumbing Work", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-231", "Pipeline Water Leakage", "plumber", 700, 910, "4.5", 100, "", Arrays.asList("Pipeline Water Leakage", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-232", "Drain Pipe Installation", "plumber", 1000, 1300, "4.5", 100, "", Arrays.asList("Drain Pipe Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-233", "Sink Installation/Pipe Replacement", "plumber", 900, 1170, "4.5", 100, "", Arrays.asList("Sink Installation/Pipe Replacement", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-234", "Handle Valve Replacement/Installation", "plumber", 400, 520, "4.5", 100, "", Arrays.asList("Handle Valve Replacement/Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-235", "Bath Shower Installation", "plumber", 600, 780, "4.5", 100, "", Arrays.asList("Bath Shower Installation", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-236", "Washbasin Installation", "plumber", 800, 1040, "4.5", 100, "", Arrays.asList("Washbasin Installation", "Professional service", "Satisfaction guaranteed")));

        // CLEANING / HOUSE WASH
        services.add(createService("svc-044", "Carpet Cleaning", "cleaning", 1300, 1690, "4.5", 248, "", Arrays.asList("Deep carpet shampooing", "Stain removal treatment", "Quick drying")));
        services.add(createService("svc-045", "Chimney/Hood Cleaning", "cleaning", 1300, 1690, "4.6", 620, "", Arrays.asList("Kitchen chimney deep clean", "Grease removal", "Motor lubrication")));
        services.add(createService("svc-049", "Sofa Cleaning", "cleaning", 1500, 1950, "4.4", 469, "", Arrays.asList("Sofa shampooing", "Stain removal", "Deodorizing treatment"), "images/sofa_cleaning_fc_vendor.png"));
        // Other cleaning entries carry an empty warranty even with real review counts, while this
        // one has 7 days, so warranty varies per service, not per category.
        services.add(createService("svc-043", "Water Tank Cleaning", "cleaning", 2000, 2600, "4.8", 219, "7 days", Arrays.asList("Underground & overhead tank cleaning", "Anti-bacterial treatment", "Fresh water guarantee")));
        services.add(createService("svc-048", "Washroom Deep Cleaning", "cleaning", 2000, 2600, "4.8", 501, "", Arrays.asList("Bathroom deep clean", "Tile scrubbing", "Sanitization")));
        services.add(createService("svc-046", "Room Deep Cleaning", "cleaning", 3000, 3900, "4.5", 474, "", Arrays.asList("Complete room deep clean", "Floor scrubbing", "Window cleaning")));
        services.add(createService("svc-047", "Kitchen Deep Cleaning", "cleaning", 3500, 4550, "4.4", 598, "", Arrays.asList("Kitchen deep clean", "Grease removal", "Cabinet wipe")));

        // HOME APPLIANCES
        services.add(createService("svc-051", "Automatic Washing Machine Service", "home-appliances", 1000, 1300, "4.9", 548, "7 days", Arrays.asList("Drum cleaning", "Lint filter clean", "Vibration check")));
        services.add(createService("svc-053", "Microwave Oven Repair", "home-appliances", 1100, 1430, "4.9", 700, "15 days", Arrays.asList("Magnetron check", "Door switch repair", "Control panel diagnosis")));
        services.add(createService("svc-054", "Cooking Range/Stove Repair", "home-appliances", 1100, 1430, "4.2", 401, "15 days", Arrays.asList("Burner repair", "Gas valve check", "Thermostat repair")));
        services.add(createService("svc-055", "Television Repair", "home-appliances", 1300, 1690, "4.4", 840, "15 days", Arrays.asList("LED/LCD TV repair", "Power supply fix", "Main board repair")));
        services.add(createService("svc-056", "Dishwasher Repair", "home-appliances", 1300, 1690, "4.9", 822, "15 days", Arrays.asList("Dishwasher not cleaning fix", "Spray arm check", "Door latch fix")));
        services.add(createService("svc-050", "Washing Machine Repair", "home-appliances", 1600, 2080, "4.1", 216, "15 days", Arrays.asList("Front/top load repair", "Motor repair", "Timer & PCB repair")));
        services.add(createService("svc-052", "Refrigerator Repair", "home-appliances", 1600, 2080, "4.2", 377, "15 days", Arrays.asList("Fridge not cooling fix", "Compressor check", "Thermostat repair")));
        services.add(createService("svc-251", "Kitchen Hood Installation/Repairing", "home-appliances", 1500, 1950, "4.5", 100, "", Arrays.asList("Kitchen Hood Installation/Repairing", "Professional service", "Satisfaction guaranteed")));
        // This entry and Cooking Range/Stove Repair above, svc-054, are separate entries in the
        // same category with different prices, 1200 and 1100.
        services.add(createService("svc-252", "Cooking Range Repairing", "home-appliances", 1200, 1560, "4.5", 100, "", Arrays.asList("Cooking Range Repairing", "Professional service", "Satisfaction guaranteed")));

        // CARPENTER
        services.add(createService("svc-058", "Door Lock Replacement", "carpenter", 700, 910, "4.1", 203, "7 days", Arrays.asList("Lock installation & replacement", "Mortise & digital locks", "Security upgrade")));
        services.add(createService("svc-061", "Door Repair Visit", "carpenter", 700, 910, "4.7", 149, "7 days", Arrays.asList("Door repair diagnosis", "Hinge fix", "Alignment adjustment")));
        services.add(createService("svc-059", "Furniture Repair", "carpenter", 1000, 1300, "4.9", 465, "7 days", Arrays.asList("Broken furniture fix", "Joint repair", "Wood polishing")));
        services.add(createService("svc-060", "Door Installation", "carpenter", 1500, 1950, "4.1", 442, "15 days", Arrays.asList("New door fitting", "Frame installation", "Proper alignment")));
        // Custom Shelf Making has an empty warranty, while the other original carpenter entries
        // give 7 or 15 days.
        services.add(createService("svc-057", "Custom Shelf Making", "carpenter", 2500, 3250, "4.5", 707, "", Arrays.asList("Custom wooden shelves", "Wall mounted or free standing", "Design consultation")));
        services.add(createService("svc-247", "Wardrobe Repairing", "carpenter", 1000, 1300, "4.5", 100, "", Arrays.asList("Wardrobe Repairing", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-248", "Drawer Repairing/Lock", "carpenter", 500, 650, "4.5", 100, "", Arrays.asList("Drawer Repairing/Lock", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-249", "Catcher Replacement", "carpenter", 300, 390, "4.5", 100, "", Arrays.asList("Catcher Replacement", "Professional service", "Satisfaction guaranteed")));
        services.add(createService("svc-250", "Furniture Polishing", "carpenter", 2000, 2600, "4.5", 100, "", Arrays.asList("Furniture Polishing", "Professional service", "Satisfaction guaranteed")));

        // HANDYMAN
        services.add(createService("svc-064", "Wall Art/Frame Hanging", "handyman", 400, 520, "4.3", 856, "", Arrays.asList("Picture frame hanging", "Art installation", "Proper anchoring")));
        // None of the four handyman entries has a warranty, and three of them reappear under
        // installations as svc-inst-011 to svc-inst-013 with the same numbers.
        services.add(createService("svc-063", "Curtain Rod Installation", "handyman", 500, 650, "4.9", 511, "", Arrays.asList("Curtain rod fitting", "Bracket mounting", "Track installation")));
        services.add(createService("svc-065", "Shelf Mounting", "handyman", 500, 650, "4.1", 648, "", Arrays.asList("Wall shelf installation", "Bracket fixing", "Weight capacity check")));
        services.add(createService("svc-062", "General Handyman Service", "handyman", 700, 910, "4.8", 405, "", Arrays.asList("Small repairs & fixes", "Wall hanging", "General maintenance tasks")));

        // PEST CONTROL
        services.add(createService("svc-070", "Dengue Spray", "pest-control", 1500, 1950, "4.8", 170, "15 days", Arrays.asList("Anti-dengue mosquito treatment", "Indoor & outdoor spray", "Safe for children & pets")));
        services.add(createService("svc-069", "General Fumigation", "pest-control", 2000, 2600, "4.4", 216, "15 days", Arrays.asList("Complete home fumigation", "All-pest spray", "Safe chemicals used")));
        services.add(createService("svc-066", "Cockroach Fumigation", "pest-control", 2500, 3250, "4.2", 615, "30 days", Arrays.asList("Complete cockroach treatment", "Gel bait application", "30-day guarantee")));
        services.add(createService("svc-068", "Bed Bug Treatment", "pest-control", 4000, 5200, "4.2", 867, "30 days", Arrays.asList("Bed bug spray treatment", "Full room fumigation", "Follow-up visit included")));
        // 90 days is the longest warranty in the catalogue. Warranty is free text, so comparing
        // periods means parsing the number out of strings such as 7 days.
        services.add(createService("svc-067", "Termite Treatment", "pest-control", 6500, 8450, "4.1", 394, "90 days", Arrays.asList("Anti-termite chemical injection", "Wood treatment", "Long-lasting protection")));

        // PAINTING
        services.add(createService("svc-071", "Interior Wall Painting (Per Sq Ft)", "painting", 20, 26, "4.6", 373, "", Arrays.asList("Premium emulsion paint", "2 coat application", "Clean finish guaranteed")));
        // Per square foot price: 25 times 1.3 is 32.5, stored as the int 32, while interior
        // painting gives exactly 26 from 20. oldPrice is a literal argument and is not derived
        // from price anywhere in this class.
        services.add(createService("svc-072", "Exterior Wall Painting (Per Sq Ft)", "painting", 25, 32, "4.2", 860, "", Arrays.asList("Weather proof exterior paint", "Primer application", "Long lasting finish")));
        services.add(createService("svc-073", "Paint Visit & Inspection", "painting", 500, 650, "4.4", 759, "", Arrays.asList("Wall inspection", "Color consultation", "Free quotation")));
        services.add(createService("svc-253", "Various Paint types (indoor/outdoor/furniture/door/tables/window/gray structure)", "painting", 2000, 2600, "4.5", 100, "", Arrays.asList("Various Paint types", "Professional service", "Satisfaction guaranteed")));

        // SOLAR
        services.add(createService("svc-075", "Solar Panel Cleaning", "solar", 1300, 1690, "4.9", 780, "", Arrays.asList("Solar panel washing", "Performance check", "Output measurement")));
        // Both solar entries share price 1300, oldPrice 1690 and an empty warranty.
        services.add(createService("svc-074", "Solar Panel Installation Consultation", "solar", 1300, 1690, "4.4", 525, "", Arrays.asList("Site survey", "Load calculation", "Free estimate")));

        // CLEANING SERVICES
        services.add(createService("svc-200", "7 Seater Sofa Set Cleaning", "cleaning-services", 1000, 1300, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        // All cleaning-services entries have the same three description lines, rating 4.5 and 100
        // reviews. Each Arrays.asList call builds its own list, so the entries do not share a list
        // object.
        services.add(createService("svc-201", "5 Seater Sofa Set Cleaning", "cleaning-services", 800, 1040, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-202", "6 Seater Sofa Set Cleaning", "cleaning-services", 900, 1170, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-203", "10 Seater Sofa Cleaning", "cleaning-services", 1200, 1560, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-204", "Dewan Cleaning", "cleaning-services", 500, 650, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-205", "Sofa Cum Bed Cleaning", "cleaning-services", 600, 780, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-206", "Chair Cleaning (4/6/8/10/12 seats)", "cleaning-services", 400, 520, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-207", "Rug Cleaning", "cleaning-services", 700, 910, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-208", "Curtain Cleaning", "cleaning-services", 500, 650, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-209", "Blind Cleaning", "cleaning-services", 500, 650, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-210", "Single Mattress Cleaning", "cleaning-services", 600, 780, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-211", "Double Mattress Cleaning", "cleaning-services", 900, 1170, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-212", "Bed Cleaning", "cleaning-services", 1000, 1300, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-213", "Plastic Water Tank Cleaning (multiple sizes)", "cleaning-services", 1500, 1950, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-214", "Cement Water Tank Cleaning (roof/underground, multiple sizes)", "cleaning-services", 2000, 2600, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-215", "Full House Deep Cleaning (3-10 Marla)", "cleaning-services", 5000, 6500, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        // Size ranges such as Marla and Kanal exist only in the name text; 8000 is one flat amount
        // for the whole range.
        services.add(createService("svc-216", "Full House Deep Cleaning (11 Marla - 3 Kanal)", "cleaning-services", 8000, 10400, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-217", "Car Wash (Hatchback/Sedan/SUV/Crossover)", "cleaning-services", 1000, 1300, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-218", "Car Detailing (multiple sizes)", "cleaning-services", 2500, 3250, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-219", "Commercial Deep Cleaning (Office/Restaurant/Educational/Hospital/Salon)", "cleaning-services", 10000, 13000, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));
        services.add(createService("svc-220", "Disinfection Services", "cleaning-services", 2000, 2600, "4.5", 100, "", Arrays.asList("Professional cleaning", "Deep stain removal", "Quick drying")));

        // BEAUTICIAN
        services.add(createService("svc-076", "Fruit Facial", "facial", 1500, 2000, "4.8", 124, "", Arrays.asList("Gentle fruit massage", "Skin exfoliation", "Comes with face clean-up"), "/images/services/facial.png"));
        // Beauty images use a leading slash and a services subfolder, /images/services/..., unlike
        // the images/... paths of home services. Both forms are stored as given, and both facial
        // entries point to the same path.
        services.add(createService("svc-077", "Gold Facial", "facial", 2500, 3200, "4.9", 98, "", Arrays.asList("Premium gold cream application", "Skin tightening", "Instant radiant glow"), "/images/services/facial.png"));
        services.add(createService("svc-078", "Full Body Waxing", "waxing", 2000, 2600, "4.7", 342, "", Arrays.asList("Rica wax or regular wax", "Smooth hair removal", "Hydrating post-wax care"), "/images/services/waxing.png"));
        services.add(createService("svc-079", "Eyebrow Threading", "threading", 150, 200, "4.6", 753, "", Arrays.asList("Precise eyebrow shaping", "Upper lip threading included", "Minimal pain technique"), "/images/services/threading.png"));
        services.add(createService("svc-080", "Classic Manicure", "nails", 800, 1100, "4.7", 195, "", Arrays.asList("Nail shaping and cuticle care", "Hand massage with scrub", "Premium polish application"), "/images/services/manicure.png"));
        // Services exist only for facial, waxing, threading, nails and bridal; filtering this list
        // by mehndi, hair, spa or skincare matches nothing. Bridal Makeup has the highest price
        // among the beauty entries, 15000 against an oldPrice of 20000.
        services.add(createService("svc-081", "Bridal Makeup", "bridal", 15000, 20000, "4.9", 86, "", Arrays.asList("HD or Airbrush bridal makeup", "Hair styling & draping", "Lashes and setting spray included"), "/images/services/bridal.png"));

        // INSTALLATIONS
        services.add(createService("svc-inst-001", "AC Installation", "installations", 2500, 3250, "4.1", 706, "30 days", Arrays.asList("Professional split AC mounting", "Copper pipe installation", "Complete installation")));
        // Installations repeats entries from other groups under svc-inst ids with the same price,
        // oldPrice, rating and reviews. For example, svc-inst-001 matches svc-003new at 2500 and
        // 3250. The copies are separate objects, so editing one group's numbers leaves the other
        // unchanged.
        services.add(createService("svc-inst-002", "Geyser Installation", "installations", 2000, 2600, "4.9", 702, "30 days", Arrays.asList("New geyser installation", "Hot/cold water piping", "Safety valve installation")));
        services.add(createService("svc-inst-003", "Ceiling Fan Installation", "installations", 700, 910, "4.6", 201, "7 days", Arrays.asList("New ceiling fan fitting", "Hook installation", "Speed regulator setup")));
        services.add(createService("svc-inst-004", "Light Point Installation", "installations", 400, 520, "4.2", 772, "7 days", Arrays.asList("New light point wiring", "Switch installation", "LED fitting")));
        services.add(createService("svc-inst-005", "MCB Box Installation", "installations", 2000, 2600, "4.7", 690, "30 days", Arrays.asList("MCB distribution board", "Circuit protection", "Professional wiring")));
        services.add(createService("svc-inst-006", "Muslim Shower Installation", "installations", 400, 520, "4.5", 382, "7 days", Arrays.asList("Bidet shower installation", "Health faucet fitting", "Bracket mounting")));
        services.add(createService("svc-inst-007", "Toilet/Commode Installation", "installations", 1000, 1300, "4.1", 227, "15 days", Arrays.asList("Commode installation", "Flush mechanism repair", "Leak fixing")));
        services.add(createService("svc-inst-008", "Water Motor Installation", "installations", 1300, 1690, "4.9", 438, "15 days", Arrays.asList("Water pump installation", "Motor winding check", "Auto controller fitting")));
        services.add(createService("svc-inst-009", "Overhead Tank Installation", "installations", 2500, 3250, "4.4", 793, "30 days", Arrays.asList("Water tank installation", "Stand fabrication", "Float valve setup")));
        services.add(createService("svc-inst-010", "Door Installation", "installations", 1500, 1950, "4.1", 442, "15 days", Arrays.asList("New door fitting", "Frame installation", "Proper alignment")));
        services.add(createService("svc-inst-011", "Curtain Rod Installation", "installations", 500, 650, "4.9", 511, "", Arrays.asList("Curtain rod fitting", "Bracket mounting", "Track installation")));
        services.add(createService("svc-inst-012", "Shelf Mounting", "installations", 500, 650, "4.1", 648, "", Arrays.asList("Wall shelf installation", "Bracket fixing", "Weight capacity check")));
        services.add(createService("svc-inst-013", "Wall Art/Frame Hanging", "installations", 400, 520, "4.3", 856, "", Arrays.asList("Picture frame hanging", "Art installation", "Proper anchoring")));
        services.add(createService("svc-inst-014", "TV Wall Mount Installation", "installations", 1200, 1560, "4.7", 312, "7 days", Arrays.asList("Secure wall mounting", "Wiring setup", "Professional alignment")));
        services.add(createService("svc-inst-015", "Washing Machine Installation", "installations", 1400, 1820, "4.6", 285, "7 days", Arrays.asList("Water inlet/outlet setup", "Leveling check", "Electrical connection test")));
        services.add(createService("svc-inst-016", "Cooking Range/Hob Installation", "installations", 1800, 2340, "4.5", 194, "15 days", Arrays.asList("Gas pipe connection", "Leakage test", "Burner check")));
        // From svc-inst-014 on, the numbers are not copied from other groups. Exhaust Fan
        // Installation here is 600, while svc-242 under electrician, with the same name, is 400.
        services.add(createService("svc-inst-017", "Exhaust Fan Installation", "installations", 600, 780, "4.8", 412, "7 days", Arrays.asList("Wall/window cutting setup", "Wiring connection", "Safe fitting")));
        services.add(createService("svc-inst-018", "UPS/Inverter Installation", "installations", 1500, 1950, "4.7", 520, "15 days", Arrays.asList("Battery connection", "Wiring setup", "Load testing")));
        services.add(createService("svc-inst-019", "Microwave Oven Setup", "installations", 600, 780, "4.8", 220, "7 days", Arrays.asList("Basic setup and testing", "Electrical connection", "Countertop placement")));

        // The returned list is a mutable ArrayList, but each descriptionList inside it comes from
        // Arrays.asList and is fixed-size: add or remove on it throws
        // UnsupportedOperationException, while set works.
        return services;
    }

    /**
     * Overload for services without a picture; it forwards every argument unchanged and passes
     * null as image.
     */
    private static ServicesResponse.ServiceItem createService(String id, String name, String category, int price, int oldPrice, String rating, int reviews, String warranty, List<String> descList) {
        return createService(id, name, category, price, oldPrice, rating, reviews, warranty, descList, null);
    }

    /**
     * Copies its arguments into a new ServiceItem without checks: price is not compared with
     * oldPrice, rating keeps the given string, and descList is stored by reference, not copied.
     * Fields not set here keep what ServiceItem's constructor leaves.
     */
    private static ServicesResponse.ServiceItem createService(String id, String name, String category, int price, int oldPrice, String rating, int reviews, String warranty, List<String> descList, String image) {
        ServicesResponse.ServiceItem item = new ServicesResponse.ServiceItem();
        item.id = id;
        item.name = name;
        item.category = category;
        item.price = price;
        item.oldPrice = oldPrice;
        item.rating = rating;
        item.reviews = reviews;
        item.warranty = warranty;
        item.descriptionList = descList;
        // Duration is not a parameter, so every service, from a 150 threading job to 10000
        // commercial cleaning, gets the same 45-60 mins text. A per-service duration cannot be set
        // through these builders.
        item.duration = "45-60 mins";
        item.image = image;
        return item;
    }
}
