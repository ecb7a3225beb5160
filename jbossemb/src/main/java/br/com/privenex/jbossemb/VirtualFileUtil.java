/*
 * Looks up virtual files by exact name beneath a parent, either among its direct children or
 * through all descendants. Both searches return the first match in the order the VFS list gives,
 * return null when nothing matches, and rethrow IOException as JBossEmbeddedException.
 */
package br.com.privenex.jbossemb;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.jboss.virtual.VirtualFile;
import org.jboss.virtual.VirtualFileFilter;

public class VirtualFileUtil implements Serializable {

    private static final long serialVersionUID = 1403593792943943419L;

    /**
     * Accepts a file only when its name equals the given name exactly, case-sensitive, with no
     * pattern matching.
     */
    public static class BasicFilter implements VirtualFileFilter {

        private final String name;

        public BasicFilter(final String name) {
            this.name = name;
        }

        public boolean accepts(final VirtualFile file) {
            return file.getName().equals(name);
        }
    }

    public static VirtualFile findChild(final VirtualFile parent, final String childName) {
        try {
            final BasicFilter filter = new BasicFilter(childName);

            // Only direct children are examined; a child of that name nested deeper is not found.
            final List<VirtualFile> list = parent.getChildren(filter);

            if (list.isEmpty()) {
                return null;
            }

            return list.get(0);
        } catch (final IOException e) {
            throw new JBossEmbeddedException(e);
        }
    }

    public static VirtualFile findChildRecursively(final VirtualFile parent, final String childName) {
        try {
            final BasicFilter filter = new BasicFilter(childName);

            // With several matches at different depths, the one returned is whichever comes first
            // in the list from getChildrenRecursively.
            final List<VirtualFile> list = parent.getChildrenRecursively(filter);

            if (list.isEmpty()) {
                return null;
            }

            return list.get(0);
        } catch (final IOException e) {
            throw new JBossEmbeddedException(e);
        }
    }
}
