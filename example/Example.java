/*
 * Reads a data file one record at a time with a parser set up from a record descriptor. For each
 * record it prints the built object and then the errors found in that record. Item is a plain bean
 * with setters and getters for a type, a code, a quantity and a price.
 */
import it.talvalix.eaf.parser.ParserFile;
import it.talvalix.eaf.parser.exception.ParserException;

import java.math.BigDecimal;

public class Example {

	public static void main(String[] args) throws Exception {
		// Record classes are loaded through the context class loader; the launcher keeps Item in its own.
		Thread.currentThread().setContextClassLoader(Example.class.getClassLoader());
		// The first pair names the folder and file of the descriptor. openFile then names the data
		// file, and it must be called before next().
		ParserFile parser = new ParserFile("example", "orders.xml");
		parser.openFile("example", "orders.txt");
		try {
			// next() returns false once the input ends. getElement() builds the current record,
			// and its error list is read only after that call.
			while (parser.next()) {
				System.out.println(parser.getElement());
				for (ParserException e : parser.getErrorsCurrentRecord())
					System.out.println("  " + e);
			}
		} finally {
			// Runs in finally so the data file is closed even when next() or getElement() throws.
			parser.closeFile();
		}
	}

	public static class Item {

		private String type;
		private String code;
		private Short quantity;
		private BigDecimal price;

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		public void setQuantity(Short quantity) {
			this.quantity = quantity;
		}

		public Short getQuantity() {
			return quantity;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}

		public BigDecimal getPrice() {
			return price;
		}

		/**
		 * Null fields print as "null". For example, code "A1", quantity 3 and price 2.50 give
		 * "Item A1 x3 at 2.50".
		 */
		public String toString() {
			return "Item " + code + " x" + quantity + " at " + price;
		}
	}
}
