package com.tencent.cloud.dlc.jdbc.cos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads CSV records (RFC 4180: fields in double quotes may hold commas, newlines and doubled
 * quotes) one char at a time, and reads no char past the newline that ends a record, so the
 * reader's position tells where the next record starts. An empty field without quotes is read as
 * null, an empty quoted field ("") as the empty string.
 */
public class CSVReader {

    private final BufferedReader reader;

    public CSVReader(BufferedReader reader) {
        this.reader = reader;
    }

    /**
     * @return the fields of the next record, or null at the end of the input
     */
    public String[] readNext() throws IOException {
        int c = reader.read();
        if (c < 0) {
            return null;
        }
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean quoted = false;
        for (; ; c = reader.read()) {
            if (inQuotes) {
                if (c < 0) {
                    break;
                }
                if (c == '"') {
                    inQuotes = false;
                } else {
                    field.append((char) c);
                }
                continue;
            }
            if (c < 0 || c == '\n') {
                break;
            }
            if (c == '"') {
                // A quote right after a closing quote is an escaped quote.
                if (quoted) {
                    field.append('"');
                }
                inQuotes = true;
                quoted = true;
            } else if (c == ',') {
                fields.add(quoted || field.length() > 0 ? field.toString() : null);
                field.setLength(0);
                quoted = false;
            } else if (c != '\r') {
                field.append((char) c);
            }
        }
        fields.add(quoted || field.length() > 0 ? field.toString() : null);
        return fields.toArray(new String[0]);
    }
}
