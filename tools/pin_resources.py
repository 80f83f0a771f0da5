#!/usr/bin/env python3
"""Keeps the committed R.java the app's R: every resource under src/main/res (and ambilwarna's, once the build
has unpacked it) is pinned in res/values/public.xml to its id in R.java; a resource that R.java lacks first gets a line there,
with the next free value of its type. Ids used as @+id in layouts are declared in res/values/ids.xml. Run from the root."""
import os, re

R = "src/main/java/bradezo/christmas/pack/R.java"
RES = ["src/main/res", "target/aar/ambilwarna/res"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "bool": "bool", "integer": "integer",
              "string-array": "array", "integer-array": "array", "array": "array", "style": "style", "attr": "attr"}

def read_r():
    types, cur = {}, None
    for line in open(R):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cur = m.group(1)
            types.setdefault(cur, {})
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and cur != "styleable":
            types[cur][m.group(1)] = int(m.group(2))
    return types

def found():
    res, ids = set(), set()
    for root in RES:
        if not os.path.isdir(root):
            continue
        for d in sorted(os.listdir(root)):
            kind = d.split("-")[0]
            for f in sorted(os.listdir(os.path.join(root, d))):
                path = os.path.join(root, d, f)
                text = open(path, errors="ignore").read() if f.endswith(".xml") else ""
                ids.update(re.findall(r"@\+id/(\w+)", text))
                if kind != "values":
                    res.add((kind, f.split(".")[0]))
                elif f not in ("public.xml", "ids.xml"):
                    for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name=\"([\w.]+)\"", text):
                        if tag in VALUE_TAGS:
                            res.add((VALUE_TAGS[tag], name))
                        elif tag == "item":
                            m = re.search(r'<item\s[^>]*name="%s"[^>]*type="(\w+)"' % re.escape(name), text)
                            if m:
                                res.add((m.group(1), name))
    return res | {("id", i) for i in ids}, ids

def renumber(lines):
    """After a merge two branches may have given one value to two new names: the later line takes the next free value;
    a name that both branches added keeps its last line."""
    names = set()
    for i in reversed(range(len(lines))):
        m = re.match(r"\s*public static final class (\w+)", lines[i])
        if m:
            names = set()
        m = re.match(r"\s*public static final int (\w+) = \d+;", lines[i])
        if m and m.group(1) in names:
            del lines[i]
        elif m:
            names.add(m.group(1))
    cur, seen, top = None, set(), 0
    for i, l in enumerate(lines):
        m = re.match(r"\s*public static final class (\w+)", l)
        if m:
            cur, seen = m.group(1), set()
            values = [int(v) for v in re.findall(r"= (\d+);", "\n".join(lines[i:next(j for j in range(i, len(lines)) if lines[j].strip() == "}")]))]
            top = max(values) if values else 0
            continue
        m = re.match(r"(\s*public static final int (\w+) = )(\d+);", l)
        if m and cur != "styleable":
            if int(m.group(3)) in seen:
                top += 1
                lines[i] = "%s%d;" % (m.group(1), top)
                print("R.java: renumbered %s.%s" % (cur, m.group(2)))
            seen.add(int(lines[i].split("= ")[1].rstrip(";")))

def main():
    lines = open(R).read().split("\n")
    renumber(lines)
    open(R, "w").write("\n".join(lines))
    types = read_r()
    res, ids = found()
    for kind, name in sorted(res):
        if name in types.get(kind, {}):
            continue
        if kind not in types:
            top = max(v >> 16 for t in types.values() for v in t.values())
            types[kind] = {}
            end = max(i for i, l in enumerate(lines) if l.strip() == "}")
            lines[end:end] = ["", "    public static final class %s {" % kind, "    }"]
            value = (top + 1) << 16
        else:
            value = max(types[kind].values()) + 1 if types[kind] else None
        start = next(i for i, l in enumerate(lines) if re.match(r"\s*public static final class %s \{" % kind, l))
        close = next(i for i in range(start, len(lines)) if lines[i].strip() == "}")
        lines.insert(close, "        public static final int %s = %d;" % (name, value))
        types[kind][name] = value
        print("R.java: new %s.%s = 0x%08x" % (kind, name, value))
    open(R, "w").write("\n".join(lines))
    pins = ['    <public type="%s" name="%s" id="0x%08x"/>' % (k, n, types[k][n]) for k, n in sorted(res)]
    open("src/main/res/values/public.xml", "w").write(
        '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(pins) + "\n</resources>\n")
    open("src/main/res/values/ids.xml", "w").write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        "".join('    <item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")

main()
