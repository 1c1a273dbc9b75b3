/*
 * Stand-in for the Jtpl template engine (net.sf.jtpl), which no package registry serves: a small
 * working engine with the calls the app makes. A template holds blocks,
 * <!-- BEGIN: name --> ... <!-- END: name -->, nested blocks being named "outer.inner", and
 * variables {NAME}. parse(block) fills the block with the assigned variables (and what its nested
 * blocks parsed so far) and appends the result to it; out() gives what "main" parsed.
 */
package net.sf.jtpl;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {
	private static final Pattern BLOCK = Pattern.compile("<!--\\s*BEGIN:\\s*(\\w+)\\s*-->(.*?)<!--\\s*END:\\s*\\1\\s*-->", Pattern.DOTALL);
	private static final Pattern VARIABLE = Pattern.compile("\\{([\\w.]+)\\}");

	private final Map<String, String> blocks = new HashMap<String, String>();
	private final Map<String, String> variables = new HashMap<String, String>();
	private final Map<String, StringBuilder> parsed = new HashMap<String, StringBuilder>();

	public Template(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n = reader.read(buffer); n >= 0; n = reader.read(buffer)) {
			text.append(buffer, 0, n);
		}
		reader.close();
		nest(null, text.toString());
	}

	/** Registers the blocks inside text, each replaced there by a variable named after the block. */
	private String nest(String parent, String text) {
		Matcher matcher = BLOCK.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = parent == null ? matcher.group(1) : parent + "." + matcher.group(1);
			blocks.put(name, nest(name, matcher.group(2)));
			matcher.appendReplacement(result, Matcher.quoteReplacement("{" + name + "}"));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	public void assign(String name, String value) {
		variables.put(name, value);
	}

	public void parse(String block) {
		Matcher matcher = VARIABLE.matcher(blocks.get(block));
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String name = matcher.group(1);
			String value;
			if (blocks.containsKey(name)) {
				StringBuilder nested = parsed.remove(name);
				value = nested == null ? "" : nested.toString();
			} else {
				value = variables.containsKey(name) ? variables.get(name) : "";
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		if (!parsed.containsKey(block)) {
			parsed.put(block, new StringBuilder());
		}
		parsed.get(block).append(result);
	}

	public String out() {
		StringBuilder main = parsed.get("main");
		return main == null ? "" : main.toString();
	}
}
