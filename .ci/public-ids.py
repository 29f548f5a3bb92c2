#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every defined resource to the number the code's id classes give it.

Run from the project root after adding resources, once a build has unpacked ActionBarSherlock and
ViewPagerIndicator into target/ (aapt refuses a public entry whose resource is not defined).
"""
import glob, os, re, sys, xml.etree.ElementTree as ET

TYPES = {0x01: "attr", 0x02: "drawable", 0x03: "layout", 0x04: "anim", 0x05: "xml", 0x06: "raw", 0x07: "style",
	0x08: "string", 0x09: "color", 0x0a: "id", 0x0c: "dimen", 0x0e: "array", 0x0f: "plurals", 0x10: "menu"}
ID_CLASSES = ["com/gartera/timesheet/" + n + ".java" for n in ("ViewIds", "LayoutIds", "MenuIds", "StyleIds",
	"DrawableResources", "ColorResources", "DimenResources", "ArrayResources", "RawResourceIds", "XmlResourceIds",
	"DeleteDialogIds", "ResourceIds")] + ["com/gartera/timesheet/resources/*.java", "com/gartera/android/resources/*.java"]
RES = ["src/main/res", "target/abs/res", "target/vpi/res"]

def pinned():
	ids = {}
	for pattern in ID_CLASSES:
		for path in glob.glob("src/main/java/" + pattern):
			for name, value in re.findall(r"\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", open(path).read()):
				v = int(value, 0)
				if v >> 24 != 0x7f or (v >> 16) & 0xff not in TYPES:
					continue
				key = (TYPES[(v >> 16) & 0xff], name)
				if ids.get(key, v) != v:
					print("conflict: %s/%s %#x %#x" % (key + (ids[key], v)), file=sys.stderr)
				ids.setdefault(key, v)
	return ids

def defined():
	found = set()
	for root in RES:
		for folder in glob.glob(root + "/*"):
			kind = os.path.basename(folder).split("-")[0]
			for path in glob.glob(folder + "/*"):
				if kind != "values":
					found.add((kind, os.path.basename(path).split(".")[0]))
				if not path.endswith(".xml"):
					continue
				text = open(path, encoding="utf-8").read()
				for name in re.findall(r'@\+id/(\w+)', text):
					found.add(("id", name))
				if kind != "values" or path.endswith("/public.xml") or path.endswith("/ids.xml"):
					continue
				for e in ET.parse(path).getroot():
					tag, name = e.tag, e.get("name")
					if tag == "declare-styleable":
						found.update(("attr", a.get("name")) for a in e if a.tag == "attr")
					elif tag == "item":
						found.add((e.get("type"), name))
					elif tag in ("string-array", "integer-array", "array"):
						found.add(("array", name))
					elif name:
						found.add((tag, name))
	return found

def main():
	ids = pinned()
	names = {(t, n.replace(".", "_")): n for t, n in defined() if not n.startswith("android:")}
	rows = sorted((v, t, names[(t, n)]) for (t, n), v in ids.items() if (t, n) in names)
	# aapt takes an id made by @+id in a layout as undefined for public.xml: declare those in values/ids.xml
	with open("src/main/res/values/ids.xml", "w") as out:
		out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by .ci/public-ids.py -->\n<resources>\n")
		for v, t, n in rows:
			if t == "id":
				out.write("\t<item type=\"id\" name=\"%s\"/>\n" % n)
		out.write("</resources>\n")
	with open("src/main/res/values/public.xml", "w") as out:
		out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Made by .ci/public-ids.py: the numbers the code's id classes hold. -->\n<resources>\n")
		for v, t, n in rows:
			out.write("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (t, n, v))
		out.write("</resources>\n")
	print("%d pinned of %d named in the id classes" % (len(rows), len(ids)))

main()
