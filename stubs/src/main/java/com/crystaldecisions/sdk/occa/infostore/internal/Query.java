// Stand-in for the SDK (see stubs/ in README.md): the CMS query language, SELECT ... FROM ... [WHERE ...]. The select
// list and the tables are not used: every object is searched. Conditions: = != <> < > <= >= LIKE ('%', case-sensitive)
// IN (...), AND, OR and parentheses; names in any case; quoted strings and numbers; a boolean compares as 1 or 0. An
// object without the property does not match.
package com.crystaldecisions.sdk.occa.infostore.internal;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.properties.internal.PropertyBag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Query {
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:'((?:[^']|'')*)'|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_][\\w.]*)|(<=|>=|!=|<>|[=<>(),*]))");
    private final String sql;
    private final List<String> tokens = new ArrayList<>();
    /** per token: the text of a quoted string or a number, else null */
    private final List<String> literals = new ArrayList<>();
    private int pos;
    private final Predicate<PropertyBag> condition;

    Query(String sql) throws SDKException {
        this.sql = sql;
        Matcher m = TOKEN.matcher(sql);
        int end = 0;
        while (m.find() && m.start() == end) {
            end = m.end();
            String literal = m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2);
            tokens.add(literal != null ? "'" : m.group(3) != null ? m.group(3).toUpperCase() : m.group(4));
            literals.add(literal);
        }
        if (!sql.substring(end).isBlank() || tokens.isEmpty() || !tokens.get(0).equals("SELECT") || !tokens.contains("FROM")) {
            throw error();
        }
        // Every token before WHERE is skipped, so a TOP count in the select list sets no limit
        // here, unlike the CMS, which returns at most that many objects.
        pos = tokens.indexOf("WHERE") + 1;
        condition = pos == 0 ? o -> true : or();
        // Tokens left over after the conditions are refused, so an ORDER BY clause after WHERE
        // makes this stub throw a bad-query error, whereas the CMS query language accepts it and
        // sorts the result.
        if (pos != tokens.size()) {
            throw error();
        }
    }

    boolean matches(PropertyBag object) {
        return condition.test(object);
    }

    private SDKException error() {
        return new SDKException("Bad query: " + sql);
    }

    private String next() throws SDKException {
        if (pos >= tokens.size()) {
            throw error();
        }
        return tokens.get(pos++);
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equals(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private String literal() throws SDKException {
        if (!next().equals("'")) {
            throw error();
        }
        return literals.get(pos - 1);
    }

    private Predicate<PropertyBag> or() throws SDKException {
        Predicate<PropertyBag> p = and();
        while (accept("OR")) {
            p = p.or(and());
        }
        return p;
    }

    private Predicate<PropertyBag> and() throws SDKException {
        Predicate<PropertyBag> p = condition();
        while (accept("AND")) {
            p = p.and(condition());
        }
        return p;
    }

    private Predicate<PropertyBag> condition() throws SDKException {
        if (accept("(")) {
            Predicate<PropertyBag> p = or();
            if (!accept(")")) {
                throw error();
            }
            return p;
        }
        String name = next();
        String op = next();
        Predicate<Object> test;
        if (op.equals("IN")) {
            if (!accept("(")) {
                throw error();
            }
            List<String> list = new ArrayList<>();
            do {
                list.add(literal());
            } while (accept(","));
            if (!accept(")")) {
                throw error();
            }
            test = v -> list.stream().anyMatch(l -> compare(v, l) == 0);
        } else if (op.equals("LIKE")) {
            String regex = String.join(".*", Arrays.stream(literal().split("%", -1)).map(Pattern::quote).toArray(String[]::new));
            test = v -> text(v).matches(regex);
        } else {
            String l = literal();
            switch (op) {
                case "=": test = v -> compare(v, l) == 0; break;
                case "!=": case "<>": test = v -> compare(v, l) != 0; break;
                case "<": test = v -> compare(v, l) < 0; break;
                case ">": test = v -> compare(v, l) > 0; break;
                case "<=": test = v -> compare(v, l) <= 0; break;
                case ">=": test = v -> compare(v, l) >= 0; break;
                default: throw error();
            }
        }
        return o -> o.value(name) != null && test.test(o.value(name));
    }

    private static int compare(Object value, String literal) {
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1 : 0;
        }
        if (value instanceof Number) {
            try {
                return Double.compare(((Number) value).doubleValue(), Double.parseDouble(literal));
            } catch (NumberFormatException e) {
                // compared as text
            }
        }
        return text(value).compareTo(literal);
    }

    private static String text(Object value) {
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : value.toString();
    }
}
