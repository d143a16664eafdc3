package com.syrevan.VyctoryElectroFitness.library;

public class Constants {
    // Your Gym Name. Please do not add any space to this field.
    public static final String GYM_NAME = "VyctoryElectroFitness";
    /**
     * This is kept separate from GYM_NAME so that the S3 folder can differ from the displayed gym
     * name.
     */
    public static final String AMAZON_GYM_NAME = "VyctoryElectroFitness";
    /**
     * S3 object keys are case-sensitive, so AMAZON_GYM_NAME must match the bucket folder exactly.
     * Each of these URLs ends in "/" so a file name can be appended directly.
     */
    public static final String AMAZON_IMAGES_URL = "https://s3.amazonaws.com/VirtualGYM/images/" + AMAZON_GYM_NAME + "/exercises/";
    public static final String AMAZON_USER_IMAGES_URL = "https://s3.amazonaws.com/VirtualGYM/images/" + AMAZON_GYM_NAME + "/users/";
    public static final String AMAZON_USER_IMAGES_URL_GROUP_CLASSES = "https://s3.amazonaws.com/VirtualGYM/images/" + AMAZON_GYM_NAME + "/group_classes/mobile/";
    public static final String AMAZON_USER_IMAGES_URL_PROF = "https://s3.amazonaws.com/VirtualGYM/images/" + AMAZON_GYM_NAME + "/users/employees/";


    //TODO check if some Gym have some GroupClasses Not Presence Activity
    public static String[] VERIFY_GYM_GROUP_CLASSES_PRESENCE = {"Arena"};

    //TODO Gym Names for WebServices. Pay attention to upper and lower case letters
    public static final String WEB_SERVICES_GYM_NAME = "VyctoryElectroFitness";
    /**
     * This has the same value as WEB_SERVICES_GYM_NAME but is a separate constant. Changing one
     * does not change the other.
     */
    public static final String GYM_NAME_SHORT = "VyctoryElectroFitness";

    // Message TypeContants
    public static final String CONTENT_TYPE_PDF = "application/pdf";
    public static final String CONTENT_TYPE_JSON = "application/json";

    // RGB color components
    public static final int RED_COLOR = 243;
    /**
     * Each component is a 0 to 255 channel value; together with RED_COLOR they form the colour
     * (243, 112, 50).
     */
    public static final int GREEN_COLOR = 112;
    public static final int BLUE_COLOR = 50;

    public static final String PREFS_NAME = "com.ovg_manager";

    /**
     * These two paths start with a slash, while the others are relative. BASE_URL + USERS_URL
     * gives ".../apiUsers.php" with a single slash.
     */
    public static final String PRINT_TRAINING_PLAN_URL = "/pdf.php?method=generateTrainingPlanInPDF";
    public static final String PRINT_API_TRAINING_PLAN_URL = "/pdf.php";

    public static final String BASE_URL = "https://" + WEB_SERVICES_GYM_NAME.toLowerCase() + ".gymplatform.example/";

    // User URLs
    public static final String USERS_URL = "apiUsers.php";
    /**
     * Each endpoint is a script plus "?method=" and a server method name, for example
     * "apiUsers.php?method=loginUserEmployee". The method value is sent exactly as written,
     * including spellings such as "Readed", so it must match the server's spelling.
     */
    public static final String LOGIN_URL = USERS_URL + "?method=loginUserEmployee";
    public static final String REGIST_URL = USERS_URL + "?method=insertUser";
    /**
     * These upload scripts take no "?method=" parameter. They are paths relative to BASE_URL.
     */
    public static final String CREATE_USER_URL = "aws_sdk/aws-php-sample/sample_upload_mobile.php";
    public static final String UPDATE_USER_URL = "aws_sdk/aws-php-sample/sample_update_user_mobile.php";
    public static final String UPDATE_USER_PHOTO_URL = "aws_sdk/aws-php-sample/sample_update_user_mobile_photo.php";
    public static final String GCM_ADD_REGID_URL = "apiPushNotifications.php?method=addEmployeeGCM";

    // Notification URLs
    public static final String URL_POST_SEND_NOTIFICATION = USERS_URL + "?method=sendNotificationToClientOrEmployee";

    public static final String URL_POST_SEND_MULTIPLE_NOTIFICATION = USERS_URL + "?method=sendNotificationToMultipleClients";

    public static final String URL_GET_ALL_NOTIFICATIONS = USERS_URL + "?method=getAllNotificationsOfEmployee";

    public static final String URL_GET_NUMBER_OF_NOTIFICATIONS = USERS_URL + "?method=getNumberOfUnreadNotificationsOfEmployee";


    public static final String URL_GET_DETAILS_NOTIFICATIONS = USERS_URL + "?method=getAllNotificationDetails";
    public static final String URL_NOTIFICATION_DELETE_NOTIFICATION_MESSAGE = USERS_URL + "?method=deleteNotificationOfClientOrEmployee";

    public static final String URL_NOTIFICATION_READED = USERS_URL + "?method=setNotificationAsReaded";

    public static final String URL_GET_DETAILS_NOTIFICATIONS_OF_CLIENT_BY_SUBJECT = USERS_URL + "?method=getAllNotificationDetailsOfEmployeeBySubject";
    public static final String URL_NOTIFICATION_DELETE_ALL_NOTIFICATION_CONVERSATION = USERS_URL + "?method=deleteAllNotificationOfClientOrEmployeeBySubject";


    // Evolution URLs
    public static final String EVOLUTION_BODYBUILDING_URL =  Constants.TRAINING_PLAN_URL + "?method=addBodyBuildingEvolutions";
    /**
     * These use the qualified name Constants.TRAINING_PLAN_URL because that constant is declared
     * further down. The compiler inlines "api.php", giving "api.php?method=addCardioEvolutions".
     * If TRAINING_PLAN_URL stopped being a compile-time constant, these fields would be built
     * before it is assigned and would start with "null".
     */
    public static final String EVOLUTION_CARDIO_URL =  Constants.TRAINING_PLAN_URL + "?method=addCardioEvolutions";
    public static final String EVOLUTION_FUNCTIONALTRAINING_URL =  Constants.TRAINING_PLAN_URL + "?method=addFunctionalTrainingEvolutions";


    public static final String GETALLGYMSOFEMPLOYEES = USERS_URL + "?method=getAllGymsOfEmployees";

    // GroupClasses URLS FUNCIONAL
    public static final String URL_GET_ALL_GROUP_CLASSES_FUNC = "apiGroupClasses.php?method=getAllGroupClassesMapByEmployee";
    /**
     * "apiGroupClasses.php" is repeated in every line rather than taken from a shared constant.
     * Renaming the script means editing each of these lines.
     */
    public static final String URL_GET_DETAILS_GROUP_CLASSES = "apiGroupClasses.php?method=getDetailsGroupClassFromEmployee";
    public static final String URL_GET_HISTORY_ALL_GROUP_CLASSES_FROM_ID = "apiGroupClasses.php?method=getHistoricOfReservationsByGroupClass";
    public static final String URL_GROUP_CLASSES_REMOVE_RESERVE = "apiGroupClasses.php?method=removeReservationOfClientToActivityGroupClasses";
    public static final String URL_GROUP_CLASSES_BLOCK_CLIENT = "apiGroupClasses.php?method=blockClientMakePreReservationsToGroupClasses";
    public static final String URL_GROUP_CLASSES_REMOVE_PRE_RESERVE = "apiGroupClasses.php?method=removePreReservationOfClientToActivityGroupClasses";

    // Last physical condition evaluation
    public static final String URL_GET_LAST_PHYSICALCONDICTION = USERS_URL + "?method=getLastPhysicConditionEvaluation";

    // Training Plan URLS
    public static final String TRAINING_PLAN_URL = "api.php";
    /**
     * The evolution URLs declared above depend on this value through inlining.
     */
    public static final String URL_GET_HISTORIC_OF_EVOLUTIONS_BY_PARAMETER = TRAINING_PLAN_URL + "?method=getHistoricOfEvolutionsByParameter";
    public static final String URL_FINALIZE_TRAINING_PLAN = TRAINING_PLAN_URL + "?method=finishTrainingPlanOfClient";

    // DADOS ESTATISTICOS TREINO DE MUSCULACO
    public static final String URL_MUSCULACAO_CHARTS = "http://www.gymplatform.example/VyctoryElectroFitness/charts/areaChart/indexMusculacao.php";
    // DADOS ESTATISTICOS TREINO FUNCIONAL
    public static final String URL_TREINOFUNCIONAL_CHARTS = "http://www.gymplatform.example/VyctoryElectroFitness/charts/areaChart/indexTreinoFuncional.php";
    // DADOS ESTATISTICOS DE CARDIO
    public static final String URL_CARDIO_CHARTS = "http://www.gymplatform.example/VyctoryElectroFitness/charts/areaChart/indexCardio.php";
    // DADOS ESTATISTICOS GERAL
    public static final String URL_GERAL_CHARTS = BASE_URL + "charts/index.php";
    // DADOS ESTATISTICOS AULAS DE GRUPO
    public static final String URL_GROUP_CLASSES_HISTORY_CHARTS = BASE_URL + "charts/groupClasses/historyAssiduityMobile.php";


    // Variaveis para a URL's de tasks
    public static final String TASKS_URL = "apiTasks.php";
    /**
     * Built on TASKS_URL, for example "apiTasks.php?method=closeTask". CANCEL_TASK calls
     * forceToCloseTask, not a separate cancel method.
     */
    public static final String TASKS_UPDATE_OBSERVATIONS = TASKS_URL + "?method=updateObservationOfTask";
    public static final String CLOSE_TASK = TASKS_URL + "?method=closeTask";
    public static final String UPDATE_RESPONSIBLE_OF_TASK = TASKS_URL + "?method=updateResponsibleOfTask";
    public static final String CANCEL_TASK = TASKS_URL + "?method=forceToCloseTask";

    // GYM reference values
    public static final int
            MAX_B_MG_25 = 24, // MAX Bodybuilding Value up to 25 years old
            MAX_B_MG_35 = 24, // MAX Bodybuilding Value up to 35 years old
            MAX_B_MG_45 = 29, // MAX Bodybuilding Value up to 45 years old
            MAX_B_MG_55 = 30, // MAX Bodybuilding Value up to 55 years old
            MAX_B_MG_65 = 30, // MAX Bodybuilding Value up to 65 years old

    MAX_E_MG_25 = 10, // MAX Export Value up to 25 years old
            MAX_E_MG_35 = 15, // MAX Export Value up to 35 years old
            MAX_E_MG_45 = 18, // MAX Export Value up to 45 years old
            MAX_E_MG_55 = 20, // MAX Export Value up to 55 years old
            MAX_E_MG_65 = 21, // MAX Export Value up to 65 years old

    MAX_G_MG_25 = 16,// MAX Geral Value up to 25 years old
            MAX_G_MG_35 = 20,// MAX Geral Value up to 35 years old
            MAX_G_MG_45 = 23,// MAX Geral Value up to 45 years old
            MAX_G_MG_55 = 25,// MAX Geral Value up to 55 years old
            MAX_G_MG_65 = 25,// MAX Geral Value up to 65 years old

    MAX_W_MG_25 = 20,// MAX Weight Value up to 25 years old
            MAX_W_MG_35 = 22,// MAX Weight Value up to 35 years old
            MAX_W_MG_45 = 25,// MAX Weight Value up to 45 years old
            MAX_W_MG_55 = 27,// MAX Weight Value up to 55 years old
            MAX_W_MG_65 = 27;// MAX Weight Value up to 65 years old

    /**
     * Every W_ value is higher than its counterpart in the block above, for example W_MAX_B_MG_25
     * = 31 against MAX_B_MG_25 = 24. In both blocks each series never decreases with age. No value
     * exists for ages over 65.
     */
    public static final int
            W_MAX_B_MG_25 = 31, // MAX Bodybuilding Value up to 25 years old
            W_MAX_B_MG_35 = 33, // MAX Bodybuilding Value up to 35 years old
            W_MAX_B_MG_45 = 36, // MAX Bodybuilding Value up to 45 years old
            W_MAX_B_MG_55 = 38, // MAX Bodybuilding Value up to 55 years old
            W_MAX_B_MG_65 = 38, // MAX Bodybuilding Value up to 65 years old


            W_MAX_E_MG_25 = 19, // MAX Export Value up to 25 years old
            W_MAX_E_MG_35 = 20, // MAX Export Value up to 35 years old
            W_MAX_E_MG_45 = 23, // MAX Export Value up to 45 years old
            W_MAX_E_MG_55 = 25, // MAX Export Value up to 55 years old
            W_MAX_E_MG_65 = 26, // MAX Export Value up to 65 years old

            W_MAX_G_MG_25 = 25,// MAX Geral Value up to 25 years old
            W_MAX_G_MG_35 = 25,// MAX Geral Value up to 35 years old
            W_MAX_G_MG_45 = 29,// MAX Geral Value up to 45 years old
            W_MAX_G_MG_55 = 31,// MAX Geral Value up to 55 years old
            W_MAX_G_MG_65 = 32,// MAX Geral Value up to 65 years old


            W_MAX_W_MG_25 = 28,// MAX Weight Value up to 25 years old
            W_MAX_W_MG_35 = 29,// MAX Weight Value up to 35 years old
            W_MAX_W_MG_45 = 32,// MAX Weight Value up to 45 years old
            W_MAX_W_MG_55 = 34,// MAX Weight Value up to 55 years old
            W_MAX_W_MG_65 = 35;// MAX Weight Value up to 65 years old

    //Variables for Training Plans
     public static final String
             TIPO_PLANO_MUSCULACAO = "MUSCULA\u00c7\u00c3O",
             TIPO_PLANO_CARDIO = "CARDIO FITNESS",
             TIPO_PLANO_TREINO_FUNCIONAL = "TREINO FUNCIONAL",
             TIPO_PLANO_ALONGAMENTOS = "ALONGAMENTOS",
             CLASS_PLANO_MUSCULACAO = "Musculacao",
             CLASS_PLANO_CARDIO = "CardioFitness",
             CLASS_PLANO_TREINO_FUNCIONAL = "TreinoFuncional",
             CLASS_PLANO_ALONGAMENTOS = "Alongamentos";
}
