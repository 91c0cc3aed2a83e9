/*
 * Maps a service to an image URL by lowercasing its name and testing it against keyword rules in a
 * fixed order, returning at the first match. Names that match no rule fall back to keywords in the
 * category name. If the category matches nothing either, one default sheet image is returned. It
 * is a single static method with no shared state.
 */
package com.zenrovio.app.utils;

public class ServiceImageHelper {
    
    /**
     * Checks run top to bottom and the first match returns, so moving a line changes which image a
     * name with several keywords gets. serviceId is not read.
     */
    public static String getServiceImageUrl(String serviceId, String serviceName, String categoryName) {
        // Most rules append a file name to this prefix. The installation block further down
        // returns full URLs under a different images directory instead.
        String base = "https://cdn.example/assets/app_images/";
        // A null name returns an empty string without looking at the category, whereas a null
        // category only leads to the default image.
        if (serviceName == null) return "";
        // Lowercasing once makes every test case-insensitive, so keywords below must be written in
        // lower case or they can never match.
        String name = serviceName.toLowerCase();
        
        // AC Services
        if (name.contains("dismounting") && name.matches(".*\\bac\\b.*")) return base + "svc_ac_dismount_light.png";
        // Two-keyword tests need both keywords in the name, "ac" as a word of its own. For example,
        // "AC Installation" matches, but "Installation" alone or "Washing Machine Installation"
        // falls through.
        if (name.contains("installation") && name.matches(".*\\bac\\b.*")) return base + "svc_ac_install_light.png";
        // Unlike the neighbouring AC rules, this rule and the shifting rule need no "ac" word, so
        // any name with these keywords gets an AC image.
        if (name.contains("master service") || name.contains("jet clean")) return base + "svc_ac_jetclean_light.png";
        if (name.contains("shifting")) return base + "svc_ac_shifting_light.png";
        // Gas and repair names without the word ac fall through to the geyser rules. For example,
        // "Gas Geyser Repair" skips these and stops at the geyser-gas check.
        if (name.contains("gas") && name.matches(".*\\bac\\b.*")) return base + "svc_ac_gasrefill_light.png";
        if (name.contains("repair") && name.matches(".*\\bac\\b.*")) return base + "svc_ac_repair_light.png";
        if (name.contains("technician") && name.matches(".*\\bac\\b.*")) return base + "svc_ac_technician.png";

        // Beauty & Parlor
        if (name.contains("bridal")) return base + "svc_bridal.png";
        if (name.contains("facial")) return base + "svc_facial.png";
        if (name.contains("manicure")) return base + "svc_manicure.png";
        if (name.contains("pedicure")) return base + "svc_pedicure.png";
        if (name.contains("massage")) return base + "svc_massage.png";
        if (name.contains("mehndi")) return base + "svc_mehndi.png";
        if (name.contains("waxing")) return base + "svc_waxing.png";
        if (name.contains("threading")) return base + "svc_threading.png";
        if (name.contains("party makeup")) return base + "svc_party_makeup.png";
        if (name.contains("hair treatment")) return base + "svc_hair_treatment.png";

        // Home Appliances & Electrician
        if (name.matches(".*\\bfan\\b.*") && !name.contains("exhaust fan")) return base + "svc_fan_install_light.png";
        if (name.contains("light point") || name.contains("bulb")) return base + "svc_light_point_install_light.png";
        if (name.contains("switch") || name.contains("socket")) return base + "svc_switch_socket_light.png";
        if (name.contains("electrician")) return base + "svc_electrician.png";
        if (name.contains("fridge") || name.contains("refrigerator")) return base + "svc_fridge.png";
        if (name.contains("appliance")) return base + "svc_appliances.png";
        if (name.contains("carpenter") || name.contains("furniture")) return base + "svc_carpenter.png";

        // Geyser Services
        if (name.contains("geyser") && name.contains("checkup")) return base + "svc_geyser_checkup_light.png";
        if (name.contains("geyser") && name.contains("electric")) return base + "svc_geyser_electric_light.png";
        if (name.contains("geyser") && name.contains("gas")) return base + "svc_geyser_gas_light.png";
        if (name.contains("geyser") && name.contains("install")) return base + "svc_geyser_install_light.png";
        if (name.contains("geyser") && name.contains("instant")) return base + "svc_geyser_instant_light.png";
        if (name.contains("geyser") && name.contains("repair")) return base + "svc_geyser_repair_light.png";

        // Plumber
        if (name.contains("plumber") || name.contains("plumbing")) return base + "svc_plumber.png";
        
        // Installations
        if (name.contains("tv") && name.contains("mount")) return "https://cdn.example/assets/images/tv_wall_mount_installation.png";
        if (name.contains("washing machine")) return "https://cdn.example/assets/images/washing_machine_installation.png";
        if (name.contains("cooking range") || name.contains("hob")) return "https://cdn.example/assets/images/cooking_range_installation.png";
        if (name.contains("exhaust fan")) return "https://cdn.example/assets/images/exhaust_fan_installation.png";
        if (name.contains("ups") || name.contains("inverter")) return "https://cdn.example/assets/images/ups_inverter_installation.png";
        if (name.contains("microwave")) return "https://cdn.example/assets/images/microwave_oven_setup.png";

        // Fall back to the category name
        String cat = categoryName != null ? categoryName.toLowerCase() : "";
        if (cat.contains("plumber")) return base + "svc_plumber.png";
        if (cat.contains("electrician")) return base + "svc_electrician.png";
        if (cat.contains("appliance")) return base + "svc_appliances.png";
        if (cat.contains("carpenter")) return base + "svc_carpenter.png";
        if (cat.contains("cleaning")) return base + "cat_sheet_home_appliances.png";
        if (cat.contains("installations")) return base + "cat_web_installations.png";
        if (cat.contains("solar")) return base + "cat_sheet_electrician.png";
        if (cat.contains("pest")) return base + "cat_sheet_home_appliances.png";
        if (cat.contains("painting")) return base + "cat_sheet_carpenter.png";
        if (cat.contains("handyman")) return base + "svc_carpenter.png";
        if (cat.contains("geyser")) return base + "svc_geyser_checkup_light.png";
            
        // Reached when neither the name nor the category matches any rule.
        return base + "cat_sheet_home_appliances.png";
    }
}
