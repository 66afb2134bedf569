package com.pelsavik.beberagua.basicos;

import java.io.Serializable;

/*
 * Classe que armazena os dados de um SalvarReboot
 * SalvarReboot: indica se o aplicativo foi chamado pelo sistema apos um reboot
 */
public class SalvarReboot implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean fromBoot;

	public SalvarReboot(boolean fromBoot) {
		this.fromBoot = fromBoot;
	}

	public boolean isfromBoot() {
		return fromBoot;
	}

	public void setfromBoot(boolean fromBoot) {
		this.fromBoot = fromBoot;
	}

}
