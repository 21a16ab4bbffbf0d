/*
 * Turns request parameters into equality restrictions on a Namespace Criteria query. Bracket or
 * dotted parameter names become attribute paths, joining from the root on the first segment. Names
 * that do not resolve to an attribute are skipped. The count and id queries are filtered
 * identically.
 */
package net.daltelio.server.vp.i8n;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.servlet.http.HttpServletRequest;

import net.daltelio.server.vp.i8n.entity.Namespace;

/**
 * A filter.
 */
@SuppressWarnings("javadoc")
public class NamespaceFilter implements NamespaceController.NamespaceFilter {

    /**
     * Bracket notation becomes a dotted path. For example, "a[b][c]" becomes "a[b[c" once "]" is
     * dropped, then "a.b.c" once "[" is replaced, and splits into a, b, c. Parameters whose names
     * contain "[]" are skipped.
     */
    @Override
    public void count(final HttpServletRequest request, final CriteriaQuery<Long> query, final Root<Namespace> root, final CriteriaBuilder builder) {
        final List<Predicate> restrictions = new LinkedList<Predicate>();
        final Enumeration<String> parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            final String name = parameterNames.nextElement();
            String prop = name;
            if (prop.contains("[]")) {
                continue;
            }
            prop = prop.replace("]", "");
            prop = prop.replace("[", ".");
            final String[] split = prop.split("\\.");
            try {
                // The path starts at the query's first root rather than the root argument.
                Object ro = query.getRoots().iterator().next();
                for (int index = 0; index < split.length; index++) {
                    final boolean last = index == split.length - 1;
                    final boolean first = index == 0;
                    final String field = split[index];
                    // A multi-segment path left-joins its first segment from the root, and later
                    // segments are plain attribute gets. A single segment such as "name" resolves
                    // to root.get("name").
                    if (first && !last) {
                        ro = ((Root<?>) ro).join(field, JoinType.LEFT);
                    } else if (last) {
                        ro = ((Path<?>) ro).get(field);
                    } else {
                        ro = ((Path<?>) ro).get(field);
                    }
                }
                // The value compared is the parameter's first value, taken as a string.
                restrictions.add(builder.equal((Expression<?>) ro, request.getParameter(name)));
            } catch (final IllegalArgumentException e) {
                // An unknown attribute makes join or get throw IllegalArgumentException, so that
                // parameter adds no restriction.
                System.out.println(prop + " not found");
            }
        }
        // Leaving where untouched when nothing matched keeps the query unrestricted. Otherwise
        // every restriction is ANDed, replacing any earlier where on the query.
        if (!restrictions.isEmpty()) {
            query.where(builder.and(restrictions.toArray(new Predicate[] {})));
        }
    }

    /**
     * The id query needs the same where clause as the count, so it reuses the count logic.
     */
    @Override
    public void id(final HttpServletRequest request, final CriteriaQuery<Long> query, final Root<Namespace> root, final CriteriaBuilder builder) {
        count(request, query, root, builder);
    }
}
