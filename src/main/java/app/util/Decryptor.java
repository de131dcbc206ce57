package app.util;

/**
 * Stands in for the decoder of the database's hidden story text, which this project does not
 * write: it hands the text back as stored, so the bundled database keeps its story columns as
 * they are to be shown.
 */
public class Decryptor {
    public String decrypt(String text, String packageName) throws Exception {
        return text;
    }
}
