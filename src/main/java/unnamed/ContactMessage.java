package unnamed;

/**
 * What the user wrote in the contact form.
 */
class ContactMessage {
    /**
     * Every field stays null until the form sets it.
     */
    String name;
    String email;
    String category;
    String title;
    String text;
}
