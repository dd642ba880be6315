/*
 * Holds one report row for one centre and one patrol: the centre name, the patrol number, counts
 * of events created and closed, a patrol duration and three further counts. Both constructors fill
 * the name, the patrol and the two event counts. The shorter constructor passes a duration of -1
 * to the longer one. The counts of events closed within the deadline and of patrols with and
 * without a visa are set only through their setters.
 */
package com.normetec.prismbirtbean;

public class PatrouilleSemaineCentreBean {

	private String nomCentre;
	private int patrouille;
	private int nbEvtsCrees;
	private int nbEvtsClotures;
	/**
	 * Long rather than int. It is -1 when the bean comes from the four-argument constructor, since
	 * that constructor passes -1L.
	 */
	private long dureePatrouilles;
	/**
	 * This and the two visa counts below are not touched by either constructor, so they stay 0
	 * until their setters are called.
	 */
	private int nbEvtsCloturesDansDelai;
	private int nbPatrouillesVisees;
	private int nbPatrouillesNonVisees;

	public PatrouilleSemaineCentreBean(String nomCentre, int patrouille, int nbEvtsCrees, int nbEvtsClotures) {
		// Chains to the full constructor with -1L, so a bean built this way reports a duration of
		// -1 rather than 0.
		this(nomCentre, patrouille, nbEvtsCrees, nbEvtsClotures, -1L);
	}

	public PatrouilleSemaineCentreBean(String nomCentre, int patrouille, int nbEvtsCrees, int nbEvtsClotures,
			long dureePatrouilles) {
		this.nomCentre = nomCentre;
		this.patrouille = patrouille;
		this.nbEvtsCrees = nbEvtsCrees;
		this.nbEvtsClotures = nbEvtsClotures;
		this.dureePatrouilles = dureePatrouilles;
	}

	public String getNomCentre() {
		return nomCentre;
	}

	public void setNomCentre(String nomCentre) {
		this.nomCentre = nomCentre;
	}

	public int getPatrouille() {
		return patrouille;
	}

	public void setPatrouille(int patrouille) {
		this.patrouille = patrouille;
	}

	public int getNbEvtsCrees() {
		return nbEvtsCrees;
	}

	public void setNbEvtsCrees(int nbEvtsCrees) {
		this.nbEvtsCrees = nbEvtsCrees;
	}

	public int getNbEvtsClotures() {
		return nbEvtsClotures;
	}

	public void setNbEvtsClotures(int nbEvtsClotures) {
		this.nbEvtsClotures = nbEvtsClotures;
	}

	public long getDureePatrouilles() {
		return dureePatrouilles;
	}

	public void setDureePatrouilles(long dureePatrouilles) {
		this.dureePatrouilles = dureePatrouilles;
	}

	public int getNbEvtsCloturesDansDelai() {
		return nbEvtsCloturesDansDelai;
	}

	public void setNbEvtsCloturesDansDelai(int nbEvtsCloturesDansDelai) {
		this.nbEvtsCloturesDansDelai = nbEvtsCloturesDansDelai;
	}

	public int getNbPatrouillesVisees() {
		return nbPatrouillesVisees;
	}

	public void setNbPatrouillesVisees(int nbPatrouillesVisees) {
		this.nbPatrouillesVisees = nbPatrouillesVisees;
	}

	public int getNbPatrouillesNonVisees() {
		return nbPatrouillesNonVisees;
	}

	public void setNbPatrouillesNonVisees(int nbPatrouillesNonVisees) {
		this.nbPatrouillesNonVisees = nbPatrouillesNonVisees;
	}

	/**
	 * Only the four counts and the duration appear here.
	 */
	@Override
	public String toString() {
		return "nomCentre : " + nomCentre + " , patrouille : " + patrouille + " , nbEvtsCrees : " + nbEvtsCrees
				+ " , nbEvtsClotures : " + nbEvtsClotures + " , dur\u00e9e : " + dureePatrouilles;
	}

}
