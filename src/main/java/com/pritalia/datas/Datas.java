package com.pritalia.datas;

import android.content.Context;

import com.pritalia.cache.AfterProcesser;
import com.pritalia.cache.URCache;
import com.pritalia.datas.bean.CardHistory;
import com.pritalia.datas.bean.CardInfo;
import com.pritalia.datas.callback.DataCallback;
import com.pritalia.datas.parser.CardHistoryParser;
import com.pritalia.datas.parser.CardInfoParser;
import com.pritalia.downloader.Downloader;
import com.pritalia.downloader.DownloaderRequest;
import com.pritalia.helper.Logger;
import com.pritalia.ui.utils.LocaleUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Datas {

    // Instance
    private static final Logger logger = Logger.getLogger(Datas.class);
    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static Datas instance = new Datas();

    /**
     * The card number goes into the __CARDNUMBER__ token, which must be escaped first because it
     * lands inside XML text.
     */
    private static String SOAP_CARDINFO_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
            ".xmlsoap.org/soap/envelope/\" xmlns:pub=\"http://webserver.n3p.prosodie.com/PublicWebServices/\"> <soapenv:Header/> <soapenv:Body> <pub:consultCardInfo> <selectCard> <selectCard> <cardNumber>__CARDNUMBER__</cardNumber> </selectCard> </selectCard> </pub:consultCardInfo> </soapenv:Body></soapenv:Envelope>";
    /** The history call: card info's envelope head (same namespaces), with the dated window the service filters on. */
    private static final String SOAP_CARDHISTORY_ENVELOPE = SOAP_CARDINFO_ENVELOPE.substring(0, SOAP_CARDINFO_ENVELOPE.indexOf("<soapenv:Body>"))
            + "<soapenv:Body> <pub:consultHistory> <selectCard> <cardNumber>__CARDNUMBER__</cardNumber> <beginDate>__BEGINDATE__</beginDate> <endDate>__ENDDATE__</endDate> </selectCard> </pub:consultHistory> </soapenv:Body></soapenv:Envelope>";

    private Datas() {
    }

    public static Datas getInstance() {
        return instance;
    }

    /**
     * Both SOAP values are loaded lazily on first use and then cached for the life of the
     * singleton; a later configuration change is not picked up.
     */
    private String soapEndpoint;
    private String soapActionBase;
    /**
     * Récupère depuis le webservice SOAP le solde actuel de la carte et ses caractéristiques, et poste le résultat dans le callback.
     *
     * @param callback   Une instance de DataCallback
     */
    public void loadSOAPCardInfo(Context ctx, final String cardNumber, final DataCallback<CardInfo> callback){
        if (soapEndpoint == null){
            soapEndpoint = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPEndPoint();
        }
        if (soapActionBase == null){
            soapActionBase = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPBaseAction();
        }
        final String SOAP_ACTION_CARDINFO = "consultCardInfo";
        // The cache file name is derived from the endpoint, the action and the card number, so
        // each card and action gets its own cached response.
        final String filename = URCache.convertUrlToPath(soapEndpoint + SOAP_ACTION_CARDINFO + cardNumber);

        // All three download outcomes run the same processing on the cache file, so a failure
        // still hands the callback whatever was cached before.
        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new CardInfoParser());
        // on appelle le after processor après l'exécution du DL
        DownloaderRequest.DownloadStateListener listener = new DownloaderRequest.DownloadStateListener() {
            @Override
            public void elementDownloaded(int targetUniqueId, String fileContent) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int targetUniqueId, String fileContentCached) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int targetUniqueId, String fileContentCached) {
                processer.doProcessing(filename);
            }
        };

        URCache.init(ctx);
        // The request writes its response to the cache path that the processer reads back through
        // the filename.
        DownloaderRequest dReq = new DownloaderRequest(soapEndpoint, URCache.getCachePathForFilename(filename), -1, listener);
        // on doit singer le SOAP Envelope avec le numéro de carte
        String soapEnvelope = SOAP_CARDINFO_ENVELOPE.replace("__CARDNUMBER__", escapeXml(cardNumber));
        // on doit ajouter une entête SOAPAction pour le DL
        Map<String, String> soapHeader = new HashMap<>();
        soapHeader.put("SOAPAction", soapActionBase + SOAP_ACTION_CARDINFO);
        soapHeader.put("Content-Type", "text/xml;charset=UTF-8");
        // The length is counted in chars, which only matches the UTF-8 byte count for ASCII
        // content; characters outside ASCII would make it too short.
        soapHeader.put("Content-Length", "" + soapEnvelope.length());

        // on met en "POST" pour le DL
        dReq.setMethod("POST");
        dReq.setPostData(soapEnvelope);

        // et on ajoute l'entête
        dReq.setExtraHeaders(soapHeader);

        // Launch request
        doSoapRequest(ctx, dReq);

    }


    /**
     * Récupère depuis le webservice SOAP l'historique de la carte, et poste le résultat dans le callback.
     *
     * @param callback   Une instance de DataCallback
     */
    public void loadSOAPCardHistory(Context ctx, final String cardNumber,
                                    Date dateDebut, Date dateFin,
                                    final DataCallback<List<CardHistory>> callback){
        if (soapEndpoint == null){
            soapEndpoint = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPEndPoint();
        }
        if (soapActionBase == null){
            soapActionBase = WebserviceUrlBuilder.getInstance(ctx).getCarteCadeauSOAPBaseAction();
        }

        final String SOAP_ACTION_CARDHISTORY = "consultHistory";
        // créer les dates en string si besoin.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", LocaleUtils.getLocale());
        // A null date leaves its placeholder replaced by an empty string.
        String dateDebutStr = "";
        String dateFinStr ="";

        if (dateDebut != null){
            dateDebutStr = sdf.format(dateDebut);
        }
        if (dateFin != null){
            dateFinStr = sdf.format(dateFin);
        }
        // Uses the same cache naming as card info but a different action and the requested dates, so
        // the history and info responses, and different windows, never overwrite each other.
        final String filename = URCache.convertUrlToPath(soapEndpoint + SOAP_ACTION_CARDHISTORY + cardNumber
                + "_" + dateDebutStr + "_" + dateFinStr);

        final AfterProcesser processer = new AfterProcesser.JSONAfterProcesser(callback, new CardHistoryParser());
        // on appelle le after processor après l'exécution du DL
        DownloaderRequest.DownloadStateListener listener = new DownloaderRequest.DownloadStateListener() {
            @Override
            public void elementDownloaded(int targetUniqueId, String fileContent) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementNotChangedSinceLastDL(int targetUniqueId, String fileContentCached) {
                processer.doProcessing(filename);
            }

            @Override
            public void elementFailed(int targetUniqueId, String fileContentCached) {
                processer.doProcessing(filename);
            }
        };

        URCache.init(ctx);
        DownloaderRequest dReq = new DownloaderRequest(soapEndpoint, URCache.getCachePathForFilename(filename), -1, listener);
        // Ajout des dates dans le template SOAP si besoin
        String soapEnvelope = SOAP_CARDHISTORY_ENVELOPE.replace("__CARDNUMBER__", escapeXml(cardNumber)).replace("__BEGINDATE__", dateDebutStr).replace("__ENDDATE__",dateFinStr);
        // on doit ajouter une entête SOAPAction pour le DL
        Map<String, String> soapHeader = new HashMap<>();
        soapHeader.put("SOAPAction", soapActionBase+ SOAP_ACTION_CARDHISTORY);
        soapHeader.put("Content-Type", "text/xml;charset=UTF-8");
        soapHeader.put("Content-Length", "" + soapEnvelope.length());

        // on met en "POST" pour le DL
        dReq.setMethod("POST");
        dReq.setPostData(soapEnvelope);

        // et on ajoute l'entête
        dReq.setExtraHeaders(soapHeader);
        doSoapRequest(ctx, dReq);
    }


    private void doSoapRequest(Context ctx, DownloaderRequest dReq) {
        Downloader.callRemoteDownloader(ctx, dReq);
    }

    // échappe les caractères spéciaux XML avant insertion dans l'enveloppe SOAP
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The & must be replaced first; otherwise the & in the entities added afterwards would be
        // escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
