package com.normetec.prismcentral.data;

import com.normetec.prismcentral.beans.DatePublication;
import com.normetec.prismcentral.beans.EvenementPublication;
import com.normetec.prismcentral.beans.Extension;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Contract for the publication side of the central server; it extends Serializable, so
 * implementations are expected to be serializable along with whatever holds a reference to them.
 */
public interface IPublicationService extends Serializable {

	/**
	 * Récupérer la configuration de la publication.
	 *
	 * @return Configuration
	 */
	public Map<String, Object> getConfigurationPublication();

	/**
	 * Récupération de la dernière date de publication.
	 *
	 * @return Date de publication
	 */
	public Calendar getDatePublication();

	/**
	 * Récupère la date de calcul des schema de fauchage.
	 * 
	 * @return Date de calcul des schemas de fauchage
	 */
	public Calendar getDateCalculSchemaFauchage();

	/**
	 * Récupération de la dernière date de publication.
	 *
	 * @return Date de publication
	 */
	public String getDerniereDatePublication();

	/**
	 * Récupération de la dernière date de publication au format JSON.
	 *
	 * @return Date de publication
	 */
	public String getDerniereDatePublicationJSON(DatePublication datePublicationAForcer);

	/**
	 * Récupération de la dernière date de publication au format JSON.
	 *
	 * @return Date de publication
	 */
	public String getDerniereDatePublicationJSON();

	/**
	 * Récupération des barreaux au format JSON.
	 * 
	 * @return Liste des barreaux JSON
	 */
	public String getBarreauxJSON(boolean affichageDansFenetre);

	/**
	 * Récupération des barreaux au format XML.
	 * 
	 * @return liste des coordonnées des barreaux XML
	 */
	public String getBarreauxXMLString(String xmin, String xmax);

	/**
	 * Récupération des évènements publiés prévisionnels.
	 */
	public List<EvenementPublication> getEvenementsPubliesPrevisonnels();

	/**
	 * Récupération des évènements publiés en cours.
	 */
	public List<EvenementPublication> getEvenementsPubliesEnCours();

	/**
	 * Renvoie la configuration de la publication.
	 *
	 * @return the configuration
	 */
	public Extension getConfiguration();

	/**
	 * Rechargement de la configuration du serveur.
	 */
	public void rechargerConfiguration();

	/**
	 * Vérifier qu'une mise à jour du référentiel a été effectuée.
	 */
	public void verifierReferentielMaj();

	/**
	 * Récupération des statistiques camions VH.
	 */
	public String getStatistiquesCamionsVH(Map parametres);

	/**
	 * Récupération des statistiques patrouilles VH.
	 */
	public String getStatistiquesPatrouillesVH(Map parametres);

	/**
	 * Récupération des VH publiés au format Logipro.
	 */
	public String getVHPubliesLogipro();

	/**
	 * Récupération des tronçons en fauchage au format Logipro.
	 */
	public String getTronconsFauchageLogipro();

	/**
	 * Publication d'un évènement externe.
	 *
	 * @param evenement
	 */
	public void publierEvenementExterne(EvenementPublication evenement);

	/**
	 * Dé-publication d'un évènement externe.
	 *
	 * @param evenement
	 */
	public void depublierEvenementExterne(EvenementPublication evenement);

	/**
	 * Dépublier tous les évènements externes.
	 */
	public void depublierTousEvenementsExternes();

	/**
	 * Export des missions.
	 *
	 * @param suiviActiviteService
	 * @param datePublication
	 */
	public String getMissionsExport(ISuiviActiviteService suiviActiviteService, Map datePublication);

	/**
	 * Export des positions.
	 */
	public String getPositionsExport(Map datePublication);

	/**
	 * Récupération des coordonnées des évènements au format JSON.
	 */
	public String getCoordonneesEvenementsJSON();

	/**
	 * Récupération de la configuration au format JSON.
	 */
	public String getConfigurationJSON();

	/**
	 * Récupération de la liste des natures au format JSON
	 */
	public String getNaturesJSON();

	/**
	 * Récupération des évènements publiés au format JSON
	 */
	public String getEvenementsPubliesJSON();

	/**
	 * Récupération des évènements publiés au format Logipro
	 */
	public String getEvenementsPubliesLogipro();

	/**
	 * Récupération des évènements publiés dans une agence au format JSON
	 */
	public String getEvenementsPubliesJSON(String agence, String idEvenementNonFinRenvoyer);

	/**
	 * Récupération du message à afficher en cas d'alerte au format JSON
	 */
	public String getMessageAlerteJSON();

	/**
	 * Récupération du message qui synthétise les alertes au format JSON
	 */
	public String getMessageSyntheseJSON();

	/**
	 * Récupération des évènements publiés dans une agence au format JSON
	 */
	public String getEvenementsPubliesJSON(String agence, String counties,
			String idEvenementNonFinRenvoyer);

	/**
	 * Export des évènements.
	 */
	public String getEvenementsExport(Map paramsMap);

	/**
	 * Export des évènements dans le flux donné.
	 */
	public void getEvenementsExport(Map paramsMap, OutputStream out);
}
