/*
 * Test bean used as the record class for the detail and XML records; its five properties are
 * filled by name through the setters.
 */
package it.talvalix.eaf;

import java.math.BigDecimal;
import java.util.Date;

public class Riga {

	private String tipoRecord;
	private String codice;
	/**
	 * Integer rather than int so an empty quantity can stay null, as ParserFileTest expects.
	 */
	private Integer qta;
	private BigDecimal prezzo;
	private Date data;

	public String getTipoRecord() {
		return tipoRecord;
	}

	public void setTipoRecord(String tipoRecord) {
		this.tipoRecord = tipoRecord;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public Integer getQta() {
		return qta;
	}

	public void setQta(Integer qta) {
		this.qta = qta;
	}

	public BigDecimal getPrezzo() {
		return prezzo;
	}

	public void setPrezzo(BigDecimal prezzo) {
		this.prezzo = prezzo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
}
