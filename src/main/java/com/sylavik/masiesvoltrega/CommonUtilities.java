/*
 * Holds the fixed server endpoints, the user key sent as usu_pk by both list screens, and a
 * notification title, all as package-private constants.
 */
package com.sylavik.masiesvoltrega;

/**
 * Server URLs and constants shared across the app.
 */
public final class CommonUtilities {

   

    /**
     * Registration endpoint of the server.
     */
    static final String SERVER_URL = "http://push.example/app/register_gcm.php";
	static final String LLEGIT_URL = "http://push.example/app/llegit.php";
	static final String RESPOSTA_URL = "http://push.example/app/resposta.php";
	static final String XML_URL= "http://push.example/app/xml_notificacions_gcm.php";
	static final String XML_AGENDA_URL = "http://push.example/app/xml_agenda_gcm.php";
	/**
	 * Appended as the usu_pk query value to the message and agenda XML URLs.
	 */
	static final String USU_PK="699";

	static final String TITOL_NOTIFICACIONS ="VILA EXEMPLE";


}
