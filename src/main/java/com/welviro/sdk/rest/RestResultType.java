package com.welviro.sdk.rest;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * How the body of an answer is mapped: one object of a class, a JSON array of a class (a List), or
 * the raw JsonNode.
 */
public class RestResultType {

    private enum Kind {
        OBJECT,
        ARRAY,
        RAW
    }

    private final Kind kind;
    private final Class<?> mappedClass;

    private RestResultType(Kind kind, Class<?> mappedClass) {
        this.kind = kind;
        this.mappedClass = mappedClass;
    }

    public static RestResultType objectMapping(Class<?> objectClass) {
        return new RestResultType(Kind.OBJECT, objectClass);
    }

    public static RestResultType arrayMapping(Class<?> elementClass) {
        return new RestResultType(Kind.ARRAY, elementClass);
    }

    public static RestResultType rawJsonMapping() {
        return new RestResultType(Kind.RAW, null);
    }

    /**
     * Maps the body; a Void mapping or an empty body gives null.
     */
    public Object map(ObjectMapper mapper, byte[] body) throws IOException {
        if (body == null || body.length == 0 || this.mappedClass == Void.class) {
            return null;
        }
        switch (this.kind) {
            case ARRAY:
                return mapper.readValue(body, 0, body.length, mapper.getTypeFactory().constructCollectionType(List.class, this.mappedClass));
            case RAW:
                return mapper.readTree(body);
            default:
                return mapper.readValue(body, 0, body.length, this.mappedClass);
        }
    }
}
