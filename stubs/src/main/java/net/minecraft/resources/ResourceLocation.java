// Stand-in for Minecraft 1.21.1's ResourceLocation (host): a namespaced id.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public ResourceLocation {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            // Minecraft throws ResourceLocationException here.
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** An id without a colon is in the minecraft namespace. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // A leading colon throws here; Minecraft parses it as a path in the minecraft namespace.
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
