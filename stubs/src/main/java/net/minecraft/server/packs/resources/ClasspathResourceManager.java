// Stand-in for the game's pack resources (the game can't be had here): files under <root>/<namespace>/ on the class path (the mod's own resources and the game's data the stand-in carries), kept plain.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Files found by listing are read in full during the scan, and their Resources serve copies from
 * memory, because a jar root's zip file system is closed when its scan ends. getResource instead
 * opens the class path URL each time it is called. Minecraft's own listed resources open the pack
 * file on demand.
 */
public class ClasspathResourceManager implements ResourceManager {
    private final String root;

    public ClasspathResourceManager(String root) {
        this.root = root;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        String path = root + "/" + id.getNamespace() + "/" + id.getPath();
        URL url = loader().getResource(path);
        if (url == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(url::openStream));
    }

    // Of a file in several class path roots, the last root's copy.
    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader().getResources(root);
            for (URL url : Collections.list(roots)) {
                scan(url, folder, filter, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private void scan(URL url, String folder, Predicate<ResourceLocation> filter, Map<ResourceLocation, List<Resource>> out)
            throws IOException {
        URI uri;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            return;
        }
        FileSystem fs = null;
        try {
            Path base;
            if ("jar".equals(uri.getScheme())) {
                fs = FileSystems.newFileSystem(uri, Map.of());
                base = fs.getPath(root);
            } else {
                base = Path.of(uri);
            }
            List<Path> namespaces;
            try (Stream<Path> s = Files.list(base)) {
                namespaces = s.filter(Files::isDirectory).toList();
            }
            for (Path ns : namespaces) {
                Path dir = ns.resolve(folder);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                String namespace = ns.getFileName().toString().replace("/", "");
                List<Path> files;
                try (Stream<Path> s = Files.walk(dir)) {
                    files = s.filter(Files::isRegularFile).toList();
                }
                for (Path f : files) {
                    String rel = ns.relativize(f).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.tryParse(namespace + ":" + rel);
                    if (id != null && filter.test(id)) {
                        byte[] bytes = Files.readAllBytes(f);
                        out.computeIfAbsent(id, k -> new java.util.ArrayList<>())
                                .add(new Resource(() -> new java.io.ByteArrayInputStream(bytes)));
                    }
                }
            }
        } finally {
            if (fs != null) {
                fs.close();
            }
        }
    }
}
