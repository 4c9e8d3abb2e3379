/*
 * Defines the SQLite schema and content URIs for four tables, each in a nested class that pairs a
 * Columns enum with SQL built from it. For each table, the enum supplies column names and declared
 * types, and PROJECTION lists the same names in enum order. createTable and upgradeTable issue DDL
 * on a caller-supplied SQLiteDatabase, while getBulkInsertString and bindValuesInBulkInsert
 * produce and fill a parameterised INSERT from one ContentValues row. The insert SQL and the
 * binder of a class walk the columns in one fixed order, so a statement prepared from one class's
 * SQL must be filled by that same class's binder. No mutable state is held; the shared
 * defaultString helper turns null text into an empty string before binding.
 */
package es.obdato.qvolslleida.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import es.obdato.qvolslleida.data.provider.util.ColumnMetadata;

/**
 * Clase Contrato para el proveedor de acceso a datos.
 */
public abstract class QvolsContent {
    /**
     * Base content URI. Every table URI below is this value with "/" and the table name appended,
     * so changing it moves all four table URIs at once.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://es.obdato.qvolslleida.provider.QvolsProvider");

    /**
     * The private constructor stops code outside this file from instantiating or subclassing the
     * contract. The nested table classes can still extend it because nested classes may call
     * private members of their enclosing class.
     */
    private QvolsContent() {}

    /**
     * Devuelve una cadena vacia si el valor es nulo
     */
    private static String defaultString(String value) {
        // Called before every bindString below, because SQLiteStatement.bindString rejects null
        // with an IllegalArgumentException. A missing or null text value is therefore stored as an
        // empty string rather than as SQL NULL, and it is later read back that way.
        return value == null ? "" : value;
    }

    /**
     * Contract for the activities table: its columns, projection, DDL and bulk insert pair. _id is
     * the primary key and idactivity is kept unique.
     */
    public static final class Activities extends QvolsContent {
        /**
         * Tag for the single info line that upgradeTable writes before it drops the table.
         */
        private static final String LOG_TAG = Activities.class.getSimpleName();

        public static final String TABLE_NAME = "activities";
        /**
         * Resolves to the base URI followed by "/activities"; the other three classes build theirs
         * the same way from their own TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse(QvolsContent.CONTENT_URI + "/" + TABLE_NAME);
        /**
         * MIME type for a single row, using the Android cursor item prefix. The dir variant on the
         * next line is for a set of rows of the same table.
         */
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/qvols-"+TABLE_NAME;
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/qvols-"+TABLE_NAME;

        /**
         * Each constant carries the SQL column name and the declared type that createTable writes
         * after it. The ordinal doubles as the column's index in PROJECTION and in the insert
         * statement.
         */
        public enum Columns implements ColumnMetadata {
            /**
             * Declared integer and named in the PRIMARY KEY table constraint, so in SQLite this
             * column becomes an alias of the rowid.
             */
            ID( BaseColumns._ID, "integer"),
        	IDACTIVITY( "idactivity", "integer"),
            CODE( "code", "text"),
            ACTIVITIE("activitie", "text"),
            RESTAURANT("restaurant", "integer"),
            SERVICES("services", "integer"),
            MODIFIED_DATE("modified_date", "integer");

            /**
             * Both fields are final and set only by the constructor. getName and getType expose
             * them to the DDL, projection and insert builders.
             */
            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                this.mName = name;
                this.mType = type;
            }

            /**
             * Returns the ordinal, which equals the position of the same name in PROJECTION
             * because both list the columns in one order. For example, CODE has ordinal 2 and
             * PROJECTION[2] is "code". Reordering or inserting constants without doing the same to
             * PROJECTION would make index-based cursor reads return the wrong column.
             */
            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return this.mName;
            }

            public String getType() {
                return this.mType;
            }
        }
        
        /**
         * Column names in enum order, so a cursor queried with this projection has each column at
         * its getIndex() position.
         */
        public static final String[] PROJECTION = new String[] {
	        Columns.ID.getName(),
	        Columns.IDACTIVITY.getName(),
	        Columns.CODE.getName(),
	        Columns.ACTIVITIE.getName(),
	        Columns.RESTAURANT.getName(),
	        Columns.SERVICES.getName(),
	        Columns.MODIFIED_DATE.getName()
        };
        
        /**
         * Crea la tabla en la base de datos con las columnas
         * @param db el objeto SQLiteDatabase
         */
        public static void createTable(SQLiteDatabase db) {
            // Joins the name and type of each column, then appends the table constraints. There is
            // no IF NOT EXISTS, so running this while the table exists makes execSQL throw, which
            // is why upgradeTable drops first. Because of UNIQUE on idactivity, inserting a second
            // row with an idactivity already stored fails with a constraint error.
            db.execSQL(
            		"CREATE TABLE " + TABLE_NAME + " ("
            		+ Columns.ID.getName() + " " + Columns.ID.getType() + ", "
            		+ Columns.IDACTIVITY.getName() + " " + Columns.IDACTIVITY.getType() + ", "
            		+ Columns.CODE.getName() + " " + Columns.CODE.getType() + ", "
            		+ Columns.ACTIVITIE.getName() + " " + Columns.ACTIVITIE.getType() + ", "
            		+ Columns.RESTAURANT.getName() + " " + Columns.RESTAURANT.getType() + ", "
            		+ Columns.SERVICES.getName() + " " + Columns.SERVICES.getType() + ", "
            		+ Columns.MODIFIED_DATE.getName() + " " + Columns.MODIFIED_DATE.getType() + ", "
            		+ "PRIMARY KEY (" + Columns.ID.getName() + "), "
            		+ "UNIQUE (" + Columns.IDACTIVITY.getName() +")" 
            		+ ");"
            		);
        }

        /**
         * Actualiza la tabla en la base de datos
         * @param db el objeto SQLiteDatabase
         * @param oldVersion version actual de la base de datos
         * @param newVersion nueva version a la que se va a actualizar
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// Logged before the destructive step, so the loss of rows leaves a trace in the log.
    		Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
    		// Runs whatever the two version numbers are, so every stored activity row is lost on
    		// any upgrade. IF EXISTS lets this succeed on a database where the table was never
    		// created, and createTable then rebuilds it empty.
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
    		createTable(db);
        }
        
        /**
         * Obtiene la sentencia SQL de insercion masiva
         */
        static String getBulkInsertString() {
	        // The column list and the placeholder list must stay parallel: the number of "?" must
	        // equal the number of named columns. bindValuesInBulkInsert fills placeholder n with
	        // the n-th column named here, so the column order is part of the contract between the
	        // two methods.
	        return 
	        "INSERT INTO " + TABLE_NAME + " ( " 
			        + Columns.ID.getName() + ", "
			        + Columns.IDACTIVITY.getName() + ", "
			    	+ Columns.CODE.getName() + ", "
			    	+ Columns.ACTIVITIE.getName() + ", "
			    	+ Columns.RESTAURANT.getName() + ", "
			    	+ Columns.SERVICES.getName() + ", "
			        + Columns.MODIFIED_DATE.getName()
	        + " ) VALUES ("
			        	+ "?, "
			        	+ "?, "
		        		+ "?, "
		        		+ "?, "
		        		+ "?, "
		        		+ "?, "
		        		+ "?" 
	        + ")";
        }
        
        /**
         * Enlaza los valores en la insercion masiva
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values){
        	// SQLite parameter indices start at 1. col is advanced after each bind, so parameter 1
        	// gets _id, 2 gets idactivity, and so on. The order of the bind calls must match the
        	// column order in getBulkInsertString.
        	int col = 1;
	        // getAsLong returns a boxed Long that is unboxed for bindLong. A missing or null
	        // numeric value therefore throws NullPointerException here, so _id, idactivity,
	        // restaurant, services and modified_date must all be present in values.
	        stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.IDACTIVITY.getName()));
	        // Text columns go through defaultString, so an absent code or activitie is bound as an
	        // empty string instead of failing the insert.
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.CODE.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.ACTIVITIE.getName())));
	        stmt.bindLong(col++, values.getAsLong(Columns.RESTAURANT.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.SERVICES.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.MODIFIED_DATE.getName()));
        }

        /**
         * Private constructor: the class holds only static members and is never instantiated.
         */
        private Activities() { }
    }
    
    /**
     * Contract for the partes table. Unlike the other three tables it has no UNIQUE constraint,
     * and its upgrade keeps existing rows unless the old version is below 1.
     */
    public static final class Partes extends QvolsContent {
        /**
         * Used only by upgradeTable, in the branch that drops and rebuilds the table.
         */
        private static final String LOG_TAG = Partes.class.getSimpleName();

        public static final String TABLE_NAME = "partes";
        /**
         * Resolves to the base URI followed by "/partes".
         */
        public static final Uri CONTENT_URI = Uri.parse(QvolsContent.CONTENT_URI + "/" + TABLE_NAME);
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/qvols-"+TABLE_NAME;
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/qvols-"+TABLE_NAME;

        /**
         * Columns of partes in storage order, each declared integer or text. The ordinal is the
         * column index and must stay aligned with PROJECTION, createTable, the insert SQL and the
         * binder.
         */
        public enum Columns implements ColumnMetadata {
            ID(BaseColumns._ID, "integer"),
        	CODIGO_EMPRESA( "CodigoEmpresa", "integer"),
        	STATUS_TAREA_LC( "StatusTareaLc", "integer"),
            TECNICO_ASIGNADO_LC( "TecnicoAsignadoLc", "text"),
            RAZON_SOCIAL( "RazonSocial", "text"),
            SRVCODIGO_AYUDANTE( "SRVCodigoAyudante", "text"),
            SRVNOMBRE_AYUDANTE( "SRVNombreAyudante", "text"),
            NUMERO_SERIE_LC( "NumeroSerieLc", "text"),
            NUM_PARTE_VINCULADO( "NumParteVinculado", "integer"),
            FECHA_INICIAL_LC( "FechaInicialLc", "integer"),
            HORA_INICIAL_LC( "HoraInicialLc", "integer"),
            FECHA_FINAL_LC( "FechaFinalLc", "integer"),
            HORA_FINAL_LC( "HoraFinalLc", "integer"),
            CODIGO_TIPO_PARTE_LC( "CodigoTipoParteLc", "text"),
            EJERCICIO_PARTE_LC( "EjercicioParteLc", "integer"),
            SERIE_PARTE_LC( "SerieParteLc", "text"),
            NUMERO_PARTE_LC( "NumeroParteLc", "integer"),
            OBSERVACIONES( "Observaciones", "text"),
            NUM_TICKET( "NumTicket", "text"),
            NOMBRE_ASEGURADO( "NombreAsegurado", "text"),
            DOMICILIO2( "Domicilio2", "text"),
            CODIGO_POSTAL( "CodigoPostal", "text"),
            SRVSIGLA_NACION_ASEG( "SRVSiglaNacionAseg", "text"),
            CIF_DNI_ASEGURADO( "CifDniAsegurado", "text"),
            TELEFONO_ASEGURADO( "TelefonoAsegurado", "text"),
            CODIGO_MUNICIPIO( "CodigoMunicipio", "text"),
            MUNICIPIO( "Municipio", "text"),
            CODIGO_PROVINCIA( "CodigoProvincia", "text"),
            PROVINCIA( "Provincia", "text"),
            SRVAFECTADO_NOMBRE( "SRVAfectadoNombre", "text"),
            SRVAFECTADO_TELEFONO( "SRVAfectadoTelefono", "text"),
            SRVAFECTADO_RELACION( "SRVAfectadoRelacion", "text"),
            PERSONA_CONTACTO_LC2( "PersonaContactoLc2", "text"),
            TELEFONO_CONTACTO_LC( "TelefonoContactoLc", "text"),
            NUM_EXPEDIENTE( "NumExpediente", "text"),
            FECHA_REGISTRO( "FechaRegistro", "integer"),
            HORA_REGISTRO( "HoraRegistro", "integer"),
            MOV_POSICION("MovPosicion", "text"),
            MOV_ORIGEN("MovOrigen", "text");

            /**
             * Final name and type values, fixed per constant by the constructor and read by the
             * SQL builders through the getters.
             */
            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                this.mName = name;
                this.mType = type;
            }

            /**
             * Same ordinal-as-index rule as in Activities. For example, STATUS_TAREA_LC has
             * ordinal 2, and PROJECTION[2] is "StatusTareaLc".
             */
            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return this.mName;
            }

            public String getType() {
                return this.mType;
            }
        }
        
        /**
         * Names in enum order, so a cursor from this projection exposes each column at its
         * getIndex() position.
         */
        public static final String[] PROJECTION = new String[] {
        	Columns.ID.getName(),
        	Columns.CODIGO_EMPRESA.getName(),
        	Columns.STATUS_TAREA_LC.getName(),
        	Columns.TECNICO_ASIGNADO_LC.getName(),
        	Columns.RAZON_SOCIAL.getName(),
        	Columns.SRVCODIGO_AYUDANTE.getName(),
        	Columns.SRVNOMBRE_AYUDANTE.getName(),
        	Columns.NUMERO_SERIE_LC.getName(),
        	Columns.NUM_PARTE_VINCULADO.getName(),
        	Columns.FECHA_INICIAL_LC.getName(),
        	Columns.HORA_INICIAL_LC.getName(),
        	Columns.FECHA_FINAL_LC.getName(),
        	Columns.HORA_FINAL_LC.getName(),
        	Columns.CODIGO_TIPO_PARTE_LC.getName(),
        	Columns.EJERCICIO_PARTE_LC.getName(),
        	Columns.SERIE_PARTE_LC.getName(),
        	Columns.NUMERO_PARTE_LC.getName(),
        	Columns.OBSERVACIONES.getName(),
        	Columns.NUM_TICKET.getName(),
        	Columns.NOMBRE_ASEGURADO.getName(),
        	Columns.DOMICILIO2.getName(),
        	Columns.CODIGO_POSTAL.getName(),
        	Columns.SRVSIGLA_NACION_ASEG.getName(),
        	Columns.CIF_DNI_ASEGURADO.getName(),
        	Columns.TELEFONO_ASEGURADO.getName(),
        	Columns.CODIGO_MUNICIPIO.getName(),
        	Columns.MUNICIPIO.getName(),
        	Columns.CODIGO_PROVINCIA.getName(),
        	Columns.PROVINCIA.getName(),
        	Columns.SRVAFECTADO_NOMBRE.getName(),
        	Columns.SRVAFECTADO_TELEFONO.getName(),
        	Columns.SRVAFECTADO_RELACION.getName(),
        	Columns.PERSONA_CONTACTO_LC2.getName(),
        	Columns.TELEFONO_CONTACTO_LC.getName(),
        	Columns.NUM_EXPEDIENTE.getName(),
        	Columns.FECHA_REGISTRO.getName(),
        	Columns.HORA_REGISTRO.getName(),
        	Columns.MOV_POSICION.getName(),
        	Columns.MOV_ORIGEN.getName()
        };
        
        /**
         * Crea la tabla en la base de datos con las columnas
         * @param db el objeto SQLiteDatabase
         */
        public static void createTable(SQLiteDatabase db) {
            // DDL with one name-type pair per column and only a primary key on _id, so duplicate
            // values in any other column are accepted. Like the other createTable methods it fails
            // if the table already exists.
            db.execSQL(
            		"CREATE TABLE " + TABLE_NAME + " ("
            		+ Columns.ID.getName() + " " + Columns.ID.getType() + ", "
            		+ Columns.CODIGO_EMPRESA.getName() + " " + Columns.CODIGO_EMPRESA.getType() + ", "
            		+ Columns.STATUS_TAREA_LC.getName() + " " + Columns.STATUS_TAREA_LC.getType() + ", "
            		+ Columns.TECNICO_ASIGNADO_LC.getName() + " " + Columns.TECNICO_ASIGNADO_LC.getType() + ", "
            		+ Columns.RAZON_SOCIAL.getName() + " " + Columns.RAZON_SOCIAL.getType() + ", "
            		+ Columns.SRVCODIGO_AYUDANTE.getName() + " " + Columns.SRVCODIGO_AYUDANTE.getType() + ", "
            		+ Columns.SRVNOMBRE_AYUDANTE.getName() + " " + Columns.SRVNOMBRE_AYUDANTE.getType() + ", "
            		+ Columns.NUMERO_SERIE_LC.getName() + " " + Columns.NUMERO_SERIE_LC.getType() + ", "
            		+ Columns.NUM_PARTE_VINCULADO.getName() + " " + Columns.NUM_PARTE_VINCULADO.getType() + ", "
            		+ Columns.FECHA_INICIAL_LC.getName() + " " + Columns.FECHA_INICIAL_LC.getType() + ", "
            		+ Columns.HORA_INICIAL_LC.getName() + " " + Columns.HORA_INICIAL_LC.getType() + ", "
            		+ Columns.FECHA_FINAL_LC.getName() + " " + Columns.FECHA_FINAL_LC.getType() + ", "
            		+ Columns.HORA_FINAL_LC.getName() + " " + Columns.HORA_FINAL_LC.getType() + ", "
            		+ Columns.CODIGO_TIPO_PARTE_LC.getName() + " " + Columns.CODIGO_TIPO_PARTE_LC.getType() + ", "
            		+ Columns.EJERCICIO_PARTE_LC.getName() + " " + Columns.EJERCICIO_PARTE_LC.getType() + ", "
            		+ Columns.SERIE_PARTE_LC.getName() + " " + Columns.SERIE_PARTE_LC.getType() + ", "
            		+ Columns.NUMERO_PARTE_LC.getName() + " " + Columns.NUMERO_PARTE_LC.getType() + ", "
            		+ Columns.OBSERVACIONES.getName() + " " + Columns.OBSERVACIONES.getType() + ", "
            		+ Columns.NUM_TICKET.getName() + " " + Columns.NUM_TICKET.getType() + ", "
            		+ Columns.NOMBRE_ASEGURADO.getName() + " " + Columns.NOMBRE_ASEGURADO.getType() + ", "
            		+ Columns.DOMICILIO2.getName() + " " + Columns.DOMICILIO2.getType() + ", "
            		+ Columns.CODIGO_POSTAL.getName() + " " + Columns.CODIGO_POSTAL.getType() + ", "
            		+ Columns.SRVSIGLA_NACION_ASEG.getName() + " " + Columns.SRVSIGLA_NACION_ASEG.getType() + ", "
            		+ Columns.CIF_DNI_ASEGURADO.getName() + " " + Columns.CIF_DNI_ASEGURADO.getType() + ", "
            		+ Columns.TELEFONO_ASEGURADO.getName() + " " + Columns.TELEFONO_ASEGURADO.getType() + ", "
            		+ Columns.CODIGO_MUNICIPIO.getName() + " " + Columns.CODIGO_MUNICIPIO.getType() + ", "
            		+ Columns.MUNICIPIO.getName() + " " + Columns.MUNICIPIO.getType() + ", "
            		+ Columns.CODIGO_PROVINCIA.getName() + " " + Columns.CODIGO_PROVINCIA.getType() + ", "
            		+ Columns.PROVINCIA.getName() + " " + Columns.PROVINCIA.getType() + ", "
            		+ Columns.SRVAFECTADO_NOMBRE.getName() + " " + Columns.SRVAFECTADO_NOMBRE.getType() + ", "
            		+ Columns.SRVAFECTADO_TELEFONO.getName() + " " + Columns.SRVAFECTADO_TELEFONO.getType() + ", "
            		+ Columns.SRVAFECTADO_RELACION.getName() + " " + Columns.SRVAFECTADO_RELACION.getType() + ", "
            		+ Columns.PERSONA_CONTACTO_LC2.getName() + " " + Columns.PERSONA_CONTACTO_LC2.getType() + ", "
            		+ Columns.TELEFONO_CONTACTO_LC.getName() + " " + Columns.TELEFONO_CONTACTO_LC.getType() + ", "
            		+ Columns.NUM_EXPEDIENTE.getName() + " " + Columns.NUM_EXPEDIENTE.getType() + ", "
            		+ Columns.FECHA_REGISTRO.getName() + " " + Columns.FECHA_REGISTRO.getType() + ", "
            		+ Columns.HORA_REGISTRO.getName() + " " + Columns.HORA_REGISTRO.getType() + ", "
            		+ Columns.MOV_POSICION.getName() + " " + Columns.MOV_POSICION.getType() + ", "
            		+ Columns.MOV_ORIGEN.getName() + " " + Columns.MOV_ORIGEN.getType() + ", "
            		+ "PRIMARY KEY (" + Columns.ID.getName() + ")"
            		+ ");"
            		);
        }

        /**
         * Actualiza la tabla en la base de datos
         * @param db el objeto SQLiteDatabase
         * @param oldVersion version actual de la base de datos
         * @param newVersion nueva version a la que se va a actualizar
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// An oldVersion below 1 is treated as having no usable table. It is dropped if present
        	// and recreated empty, which discards any rows.
        	if (oldVersion < 1) {
        		Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion +
        				", data will be lost!");
        		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
        		createTable(db);
        	} else {
        		// For oldVersion of 1 or more the table is never altered. Raising oldVersion to
        		// newVersion makes an ordinary upgrade a no-op: for example, old 2 and new 3
        		// leaves the table and its rows untouched.
        		if (oldVersion < newVersion)
        			oldVersion = newVersion;
        		// Una version de la base de datos posterior a la nueva no se puede actualizar
        		if (oldVersion != newVersion)
        			throw new IllegalStateException("Error upgrading the database to version " +
        					newVersion);
        	}
        }
        
        /**
         * Obtiene la sentencia SQL de insercion masiva
         */
        static String getBulkInsertString() {
	        // Lists the partes columns in enum order with a placeholder for each. Adding a column
	        // means extending the enum, PROJECTION, createTable, this list, the placeholders and
	        // the binder, all at the same position.
	        return 
	        "INSERT INTO " + TABLE_NAME + " ( " 
		        + Columns.ID.getName() + ", "
		        + Columns.CODIGO_EMPRESA.getName() + ", "
		    	+ Columns.STATUS_TAREA_LC.getName() + ", "
		        + Columns.TECNICO_ASIGNADO_LC.getName() + ", "
		    	+ Columns.RAZON_SOCIAL.getName() + ", "
		    	+ Columns.SRVCODIGO_AYUDANTE.getName() + ", "
		        + Columns.SRVNOMBRE_AYUDANTE.getName() + ", "
		        + Columns.NUMERO_SERIE_LC.getName() + ", "
		    	+ Columns.NUM_PARTE_VINCULADO.getName() + ", "
		    	+ Columns.FECHA_INICIAL_LC.getName() + ", "
		    	+ Columns.HORA_INICIAL_LC.getName() + ", "
		    	+ Columns.FECHA_FINAL_LC.getName() + ", "
		    	+ Columns.HORA_FINAL_LC.getName() + ", "
		    	+ Columns.CODIGO_TIPO_PARTE_LC.getName() + ", "
		        + Columns.EJERCICIO_PARTE_LC.getName() + ", "
		        + Columns.SERIE_PARTE_LC.getName() + ", "
		    	+ Columns.NUMERO_PARTE_LC.getName() + ", "
		    	+ Columns.OBSERVACIONES.getName() + ", "
		    	+ Columns.NUM_TICKET.getName() + ", "
		    	+ Columns.NOMBRE_ASEGURADO.getName() + ", "
		    	+ Columns.DOMICILIO2.getName() + ", "
		        + Columns.CODIGO_POSTAL.getName() + ", "
		        + Columns.SRVSIGLA_NACION_ASEG.getName() + ", "
		        + Columns.CIF_DNI_ASEGURADO.getName() + ", "
		    	+ Columns.TELEFONO_ASEGURADO.getName() + ", "
		    	+ Columns.CODIGO_MUNICIPIO.getName() + ", "
		    	+ Columns.MUNICIPIO.getName() + ", "
		        + Columns.CODIGO_PROVINCIA.getName() + ", "
		        + Columns.PROVINCIA.getName() + ", "
		    	+ Columns.SRVAFECTADO_NOMBRE.getName() + ", "
		    	+ Columns.SRVAFECTADO_TELEFONO.getName() + ", "
		    	+ Columns.SRVAFECTADO_RELACION.getName() + ", "
		    	+ Columns.PERSONA_CONTACTO_LC2.getName() + ", "
		    	+ Columns.TELEFONO_CONTACTO_LC.getName() + ", "
		    	+ Columns.NUM_EXPEDIENTE.getName() + ", "
		        + Columns.FECHA_REGISTRO.getName() + ", "
		        + Columns.HORA_REGISTRO.getName() + ", "
		    	+ Columns.MOV_POSICION.getName() + ", "
		    	+ Columns.MOV_ORIGEN.getName() 
	        + " ) VALUES ("
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?, "
                + "?"
	         + ")";
        }
        
        /**
         * Enlaza los valores en la insercion masiva
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values){
        	// Parameter indices are 1-based and follow the column order of getBulkInsertString.
        	// Each numeric field is unboxed from getAsLong, so a null or missing value throws
        	// NullPointerException, while each text field falls back to an empty string.
        	int col = 1;
	        // _id is bound explicitly, so the row keeps the supplied id instead of receiving a new
	        // rowid. A second row whose _id is already in the table violates the primary key, and
	        // that insert fails.
	        stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.CODIGO_EMPRESA.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.STATUS_TAREA_LC.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.TECNICO_ASIGNADO_LC.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.RAZON_SOCIAL.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SRVCODIGO_AYUDANTE.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SRVNOMBRE_AYUDANTE.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.NUMERO_SERIE_LC.getName())));
	        // The date and time fields from here to HORA_FINAL_LC are bound as longs, matching
	        // their declared integer type, so each must be present in values.
	        stmt.bindLong(col++, values.getAsLong(Columns.NUM_PARTE_VINCULADO.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.FECHA_INICIAL_LC.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.HORA_INICIAL_LC.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.FECHA_FINAL_LC.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.HORA_FINAL_LC.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.CODIGO_TIPO_PARTE_LC.getName())));
	        stmt.bindLong(col++, values.getAsLong(Columns.EJERCICIO_PARTE_LC.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SERIE_PARTE_LC.getName())));
	        stmt.bindLong(col++, values.getAsLong(Columns.NUMERO_PARTE_LC.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.OBSERVACIONES.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.NUM_TICKET.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.NOMBRE_ASEGURADO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.DOMICILIO2.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.CODIGO_POSTAL.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SRVSIGLA_NACION_ASEG.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.CIF_DNI_ASEGURADO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.TELEFONO_ASEGURADO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.CODIGO_MUNICIPIO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.MUNICIPIO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.CODIGO_PROVINCIA.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.PROVINCIA.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SRVAFECTADO_NOMBRE.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SRVAFECTADO_TELEFONO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.SRVAFECTADO_RELACION.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.PERSONA_CONTACTO_LC2.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.TELEFONO_CONTACTO_LC.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.NUM_EXPEDIENTE.getName())));
	        // The registration date and time are the last integer columns; the two text columns
	        // after them default to an empty string like the others.
	        stmt.bindLong(col++, values.getAsLong(Columns.FECHA_REGISTRO.getName()));	
	        stmt.bindLong(col++, values.getAsLong(Columns.HORA_REGISTRO.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.MOV_POSICION.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.MOV_ORIGEN.getName())));
        }

        /**
         * Private constructor: only static members are used.
         */
        private Partes() { }
    }
    
    /**
     * Contract for the companies table. It adds real-typed columns, bound with bindDouble, and
     * keeps idcompany unique.
     */
    public static final class Companies extends QvolsContent {
        private static final String LOG_TAG = Companies.class.getSimpleName();

        public static final String TABLE_NAME = "companies";
        /**
         * Resolves to the base URI followed by "/companies".
         */
        public static final Uri CONTENT_URI = Uri.parse(QvolsContent.CONTENT_URI + "/" + TABLE_NAME);
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/qvols-"+TABLE_NAME;
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/qvols-"+TABLE_NAME;

        /**
         * Columns of companies. The ordinal of each constant is its position in PROJECTION and in
         * the insert SQL, and the declared type decides which bind call the binder uses: integer
         * to bindLong, real to bindDouble, text to bindString.
         */
        public enum Columns implements ColumnMetadata {
            ID( BaseColumns._ID, "integer"),
	    	IDCOMPANY("idcompany", "integer"),
	        COMPANY_NAME( "company_name", "text"),
	        COMPANY_ADDRESS( "company_address", "text"),
	        COMPANY_CP("company_cp", "text"),
	        COMPANY_CITY("company_city", "text"),
	        COMPANY_CITY_NORMA("company_city_norma", "text"),
	        COMPANY_PHONE("company_phone", "text"),
	        COMPANY_EMAIL("company_email", "text"),
	        COMPANY_LOGO("company_logo", "text"),
	        ACTIVE("active", "text"),
	        COMPANY_INDUSTRY("company_industry", "integer"),
	        COMPANY_ADRESSES_IDADRESS("company_adresses_idadress", "integer"),
	        COMPANY_ADRESS_COORDS("company_adress_coords", "text"),
	        /**
	         * LATITUDE and LONGITUDE are declared text and bound as strings. DISTANCE, on the next
	         * line, is real.
	         */
	        LATITUDE( "latitude", "text" ),
	        LONGITUDE( "longitude", "text" ),
	        /**
	         * DISTANCE and the four columns SIN_LAT_RAD to COS_LON_RAD are the real columns of
	         * this table; the binder reads them with getAsDouble.
	         */
	        DISTANCE( "distance", "real" ),
	        COMPANY_SECRET_OFFER( "company_secret_offer", "text" ),
	        COMPANY_SECRET_OFFER_START("company_secret_offer_start", "text"),
	        COMPANY_SECRET_OFFER_END("company_secret_offer_end", "text"),
	        SIN_LAT_RAD("sin_lat_rad", "real"),
	        SIN_LON_RAD("sin_lon_rad", "real"),
	        COS_LAT_RAD("cos_lat_rad", "real"),
	        COS_LON_RAD("cos_lon_rad", "real"),
	        THUMB( "thumb", "text"),
	        SECRET_OFFER_URL("secret_offer_url", "text"),
	        COMPANY_TOWNS( "company_towns", "text"),
	        MODIFIED_DATE( "modified_date", "integer");

	        private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                this.mName = name;
                this.mType = type;
            }

            /**
             * Ordinal as index: for example, LATITUDE has ordinal 14, and PROJECTION[14] is
             * "latitude".
             */
            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return this.mName;
            }

            public String getType() {
                return this.mType;
            }
        }
        
        /**
         * Names in enum order, so a cursor from this projection exposes each column at its
         * getIndex() position.
         */
        public static final String[] PROJECTION = new String[] {
        	Columns.ID.getName(),
	    	Columns.IDCOMPANY.getName(),
	        Columns.COMPANY_NAME.getName(),
	        Columns.COMPANY_ADDRESS.getName(),
	        Columns.COMPANY_CP.getName(),
	        Columns.COMPANY_CITY.getName(),
	        Columns.COMPANY_CITY_NORMA.getName(),
	        Columns.COMPANY_PHONE.getName(),
	        Columns.COMPANY_EMAIL.getName(),
	        Columns.COMPANY_LOGO.getName(),
	        Columns.ACTIVE.getName(),
	        Columns.COMPANY_INDUSTRY.getName(),
	        Columns.COMPANY_ADRESSES_IDADRESS.getName(),
	        Columns.COMPANY_ADRESS_COORDS.getName(),
	        Columns.LATITUDE.getName(),
	        Columns.LONGITUDE.getName(),
	        Columns.DISTANCE.getName(),
	        Columns.COMPANY_SECRET_OFFER.getName(),
	        Columns.COMPANY_SECRET_OFFER_START.getName(),
	        Columns.COMPANY_SECRET_OFFER_END.getName(),
	        Columns.SIN_LAT_RAD.getName(),
	        Columns.SIN_LON_RAD.getName(),
	        Columns.COS_LAT_RAD.getName(),
	        Columns.COS_LON_RAD.getName(),
	        Columns.THUMB.getName(),
	        Columns.SECRET_OFFER_URL.getName(),
	        Columns.COMPANY_TOWNS.getName(),
	        Columns.MODIFIED_DATE.getName()
        };
        
        /**
         * Crea la tabla en la base de datos con las columnas
         * @param db el objeto SQLiteDatabase
         */
        public static void createTable(SQLiteDatabase db) {
            // Two table constraints follow the columns: the primary key on _id and UNIQUE on
            // idcompany. Two rows for the same idcompany cannot coexist, so the second insert
            // fails. Running this while the table already exists makes execSQL throw.
            db.execSQL(
            		"CREATE TABLE " + TABLE_NAME + " ("
            		+ Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                    + Columns.IDCOMPANY.getName() + " " + Columns.IDCOMPANY.getType() + ", "
                    + Columns.COMPANY_NAME.getName() + " " + Columns.COMPANY_NAME.getType() + ", "
                    + Columns.COMPANY_ADDRESS.getName() + " " + Columns.COMPANY_ADDRESS.getType() + ", "
                    + Columns.COMPANY_CP.getName() + " " + Columns.COMPANY_CP.getType() + ", "
                    + Columns.COMPANY_CITY.getName() + " " + Columns.COMPANY_CITY.getType() + ", "
                    + Columns.COMPANY_CITY_NORMA.getName() + " " + Columns.COMPANY_CITY_NORMA.getType() + ", "
                    + Columns.COMPANY_PHONE.getName() + " " + Columns.COMPANY_PHONE.getType() + ", "
                    + Columns.COMPANY_EMAIL.getName() + " " + Columns.COMPANY_EMAIL.getType() + ", "
                    + Columns.COMPANY_LOGO.getName() + " " + Columns.COMPANY_LOGO.getType() + ", "
                    + Columns.ACTIVE.getName() + " " + Columns.ACTIVE.getType() + ", "
                    + Columns.COMPANY_INDUSTRY.getName() + " " + Columns.COMPANY_INDUSTRY.getType() + ", "
                    + Columns.COMPANY_ADRESSES_IDADRESS.getName() + " " + Columns.COMPANY_ADRESSES_IDADRESS.getType() + ", "
                    + Columns.COMPANY_ADRESS_COORDS.getName() + " " + Columns.COMPANY_ADRESS_COORDS.getType() + ", "
            		+ Columns.LATITUDE.getName() + " " + Columns.LATITUDE.getType() + ", "
            		+ Columns.LONGITUDE.getName() + " " + Columns.LONGITUDE.getType() + ", "
            		+ Columns.DISTANCE.getName() + " " + Columns.DISTANCE.getType() + ", "
            		+ Columns.COMPANY_SECRET_OFFER.getName() + " " + Columns.COMPANY_SECRET_OFFER.getType() + ", "
            		+ Columns.COMPANY_SECRET_OFFER_START.getName() + " " + Columns.COMPANY_SECRET_OFFER_START.getType() + ", "
            		+ Columns.COMPANY_SECRET_OFFER_END.getName() + " " + Columns.COMPANY_SECRET_OFFER_END.getType() + ", "
            		+ Columns.SIN_LAT_RAD.getName() + " " + Columns.SIN_LAT_RAD.getType() + ", "
            		+ Columns.SIN_LON_RAD.getName() + " " + Columns.SIN_LON_RAD.getType() + ", "
            		+ Columns.COS_LAT_RAD.getName() + " " + Columns.COS_LAT_RAD.getType() + ", "
            		+ Columns.COS_LON_RAD.getName() + " " + Columns.COS_LON_RAD.getType() + ", "
            		+ Columns.THUMB.getName() + " " + Columns.THUMB.getType() + ", "
            		+ Columns.SECRET_OFFER_URL.getName() + " " + Columns.SECRET_OFFER_URL.getType() + ", "
            		+ Columns.COMPANY_TOWNS.getName() + " " + Columns.COMPANY_TOWNS.getType() + ", "
            		+ Columns.MODIFIED_DATE.getName() + " " + Columns.MODIFIED_DATE.getType() + ", "
            		+ " PRIMARY KEY (" + Columns.ID.getName() + "), " 
            		+ "UNIQUE (" + Columns.IDCOMPANY.getName() + ")"
            		+ ");"
            		);
        }

        /**
         * Actualiza la tabla en la base de datos
         * @param db el objeto SQLiteDatabase
         * @param oldVersion version actual de la base de datos
         * @param newVersion nueva version a la que se va a actualizar
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// Drops and recreates the table whatever the version numbers are, so all company rows
    		// are discarded on every upgrade. Unlike Activities, no log line is written first.
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
    		createTable(db);
        }
        
        /**
         * Obtiene la sentencia SQL de insercion masiva
         */
        static String getBulkInsertString() {
	        // The column names and the placeholders must stay parallel and in enum order, because
	        // bindValuesInBulkInsert fills placeholder n with the n-th column named here.
	        return 
	        "INSERT INTO " + TABLE_NAME + " ( " 
	        	+ Columns.ID.getName() + ", "
	        	+ Columns.IDCOMPANY.getName() + ", "
	        	+ Columns.COMPANY_NAME.getName() + ", "
	        	+ Columns.COMPANY_ADDRESS.getName() + ", "
	        	+ Columns.COMPANY_CP.getName() + ", "
	        	+ Columns.COMPANY_CITY.getName() + ", "
	        	+ Columns.COMPANY_CITY_NORMA.getName() + ", "
	        	+ Columns.COMPANY_PHONE.getName() + ", "
	        	+ Columns.COMPANY_EMAIL.getName() + ", "
	        	+ Columns.COMPANY_LOGO.getName() + ", "
	        	+ Columns.ACTIVE.getName() + ", "
	        	+ Columns.COMPANY_INDUSTRY.getName() + ", "
	        	+ Columns.COMPANY_ADRESSES_IDADRESS.getName() + ", "
	        	+ Columns.COMPANY_ADRESS_COORDS.getName() + ", "
	        	+ Columns.LATITUDE.getName() + ", "
	        	+ Columns.LONGITUDE.getName() + ", "
	        	+ Columns.DISTANCE.getName() + ", "
	        	+ Columns.COMPANY_SECRET_OFFER.getName() + ", "
	        	+ Columns.COMPANY_SECRET_OFFER_START.getName() + ", "
	        	+ Columns.COMPANY_SECRET_OFFER_END.getName() + ", "
	        	+ Columns.SIN_LAT_RAD.getName() + ", "
	        	+ Columns.SIN_LON_RAD.getName() + ", "
	        	+ Columns.COS_LAT_RAD.getName() + ", "
	        	+ Columns.COS_LON_RAD.getName() + ", "
	        	+ Columns.THUMB.getName() + ", "
	        	+ Columns.SECRET_OFFER_URL.getName() + ", "
	        	+ Columns.COMPANY_TOWNS.getName() + ", "
	        	+ Columns.MODIFIED_DATE.getName()
	        + " ) VALUES ("
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?, "
	       		+ "?" 
	        + ")";
        }
        
        /**
         * Enlaza los valores en la insercion masiva
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values){
        	// Parameter indices start at 1 and advance once per bind call, so the sequence of
        	// calls below must follow getBulkInsertString exactly. Putting a bindDouble where that
        	// position expects a bindString would store the wrong column.
        	int col = 1;
        	// _id and idcompany are unboxed from getAsLong, so both must be present in values, or
        	// a NullPointerException is thrown before anything is bound.
        	stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));
	    	stmt.bindLong(col++, values.getAsLong(Columns.IDCOMPANY.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_NAME.getName())));
	       	stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_ADDRESS.getName())));
	       	stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_CP.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_CITY.getName())));
	       	stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_CITY_NORMA.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_PHONE.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_EMAIL.getName())));
	       	stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_LOGO.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.ACTIVE.getName())));
	        // COMPANY_INDUSTRY and COMPANY_ADRESSES_IDADRESS are integer columns. They are unboxed
	        // the same way and must also be present.
	        stmt.bindLong(col++, values.getAsLong(Columns.COMPANY_INDUSTRY.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.COMPANY_ADRESSES_IDADRESS.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_ADRESS_COORDS.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.LATITUDE.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.LONGITUDE.getName())));
	        // getAsDouble is unboxed for bindDouble, so DISTANCE and the four real columns below
	        // must be present in values, or a NullPointerException is thrown.
	        stmt.bindDouble(col++, values.getAsDouble(Columns.DISTANCE.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_SECRET_OFFER.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_SECRET_OFFER_START.getName())));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_SECRET_OFFER_END.getName())));
        	stmt.bindDouble(col++, values.getAsDouble(Columns.SIN_LAT_RAD.getName()));
        	stmt.bindDouble(col++, values.getAsDouble(Columns.SIN_LON_RAD.getName()));
        	stmt.bindDouble(col++, values.getAsDouble(Columns.COS_LAT_RAD.getName()));
        	stmt.bindDouble(col++, values.getAsDouble(Columns.COS_LON_RAD.getName()));
        	stmt.bindString(col++, defaultString(values.getAsString(Columns.THUMB.getName())));
        	stmt.bindString(col++, defaultString(values.getAsString(Columns.SECRET_OFFER_URL.getName())));
        	stmt.bindString(col++, defaultString(values.getAsString(Columns.COMPANY_TOWNS.getName())));
	        // MODIFIED_DATE is the last parameter and is bound as a long, so it must be present as
	        // well.
	        stmt.bindLong(col++, values.getAsLong(Columns.MODIFIED_DATE.getName()));
        }

        /**
         * Private constructor: only static members are used.
         */
        private Companies() { }
    }
    
    /**
     * Contract for the companies_activities table. Its rows carry an idcompany and an idactivity,
     * and the UNIQUE constraint keeps each pair of the two distinct.
     */
    public static final class companies_activities extends QvolsContent {
        private static final String LOG_TAG = companies_activities.class.getSimpleName();

        public static final String TABLE_NAME = "companies_activities";
        /**
         * Resolves to the base URI followed by "/companies_activities".
         */
        public static final Uri CONTENT_URI = Uri.parse(QvolsContent.CONTENT_URI + "/" + TABLE_NAME);
        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/qvols-"+TABLE_NAME;
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/qvols-"+TABLE_NAME;

        /**
         * Columns of companies_activities, with ordinals aligned to PROJECTION and the insert SQL
         * like the other contracts.
         */
        public enum Columns implements ColumnMetadata {
            ID( BaseColumns._ID, "integer"),
        	IDCOMPANY( "idcompany", "integer"),
        	/**
        	 * Declared text here, so the binder reads it with getAsString and defaults a null
        	 * value to an empty string.
        	 */
        	IDACTIVITY( "idactivity", "text"),
        	RESTAURANT("restaurant", "integer"),
        	SERVICES("services", "integer"),
        	ACTIVITY("activity", "text"),
	        MODIFIED_DATE( "modified_date", "integer");

            private final String mName;
            private final String mType;

            private Columns(String name, String type) {
                this.mName = name;
                this.mType = type;
            }

            /**
             * Ordinal as index: for example, RESTAURANT has ordinal 3, and PROJECTION[3] is
             * "restaurant".
             */
            public int getIndex() {
                return ordinal();
            }

            public String getName() {
                return this.mName;
            }

            public String getType() {
                return this.mType;
            }
        }
        
        /**
         * Names in enum order, matching getIndex().
         */
        public static final String[] PROJECTION = new String[] {
        	Columns.ID.getName(),
	        Columns.IDCOMPANY.getName(),
	        Columns.IDACTIVITY.getName(),
	        Columns.RESTAURANT.getName(),
	        Columns.SERVICES.getName(),
	        Columns.ACTIVITY.getName(),
	        Columns.MODIFIED_DATE.getName()
        };

        /**
         * Crea la tabla en la base de datos con las columnas
         * @param db el objeto SQLiteDatabase
         */
        public static void createTable(SQLiteDatabase db) {
            // The UNIQUE constraint covers the pair. The same idcompany may appear with several
            // idactivity values, but repeating a pair makes that insert fail. The primary key on
            // _id applies separately.
            db.execSQL(
            		"CREATE TABLE " + TABLE_NAME + " (" 
            		+ Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                    + Columns.IDCOMPANY.getName() + " " + Columns.IDCOMPANY.getType() + ", "
                    + Columns.IDACTIVITY.getName() + " " + Columns.IDACTIVITY.getType() + ", "
                    + Columns.RESTAURANT.getName() + " " + Columns.RESTAURANT.getType() + ", "
                    + Columns.SERVICES.getName() + " " + Columns.SERVICES.getType() + ", "
                    + Columns.ACTIVITY.getName() + " " + Columns.ACTIVITY.getType() + ", "                        
                    + Columns.MODIFIED_DATE.getName() + " " + Columns.MODIFIED_DATE.getType() + ", "
                    + "PRIMARY KEY (" + Columns.ID.getName() + "), "
                    + "UNIQUE (" + Columns.IDCOMPANY.getName() + ", "
                    + Columns.IDACTIVITY.getName() + ")"
                    + ");");
        }

        /**
         * Actualiza la tabla en la base de datos
         * @param db el objeto SQLiteDatabase
         * @param oldVersion version actual de la base de datos
         * @param newVersion nueva version a la que se va a actualizar
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// Drops and recreates the table on every upgrade regardless of the version numbers, so
    		// all rows are discarded.
    		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
    		createTable(db);
        }
        
        /**
         * Obtiene la sentencia SQL de insercion masiva
         */
        static String getBulkInsertString() {
	        // The column names and the placeholders must stay parallel and in enum order to match
	        // the binder below.
	        return 
	        "INSERT INTO " + TABLE_NAME + " ( " 
		        + Columns.ID.getName() + ", "
		        + Columns.IDCOMPANY.getName() + ", "
		        + Columns.IDACTIVITY.getName() + ", "
		        + Columns.RESTAURANT.getName() + ", "
		        + Columns.SERVICES.getName() + ", "
		        + Columns.ACTIVITY.getName() + ", "
		        + Columns.MODIFIED_DATE.getName()
	        + " ) VALUES ("
		        + "?, "
		        + "?, "
		        + "?, "
		        + "?, "
		        + "?, "
		        + "?, "
		        + "?" 
	        + ")";
        }
        
        /**
         * Enlaza los valores en la insercion masiva
         */
        static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values){
        	// Parameter indices start at 1 and follow the column order of getBulkInsertString. The
        	// integer fields are unboxed, so _id, idcompany, restaurant, services and
        	// modified_date must be present in values.
        	int col = 1;
        	stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.IDCOMPANY.getName()));
	        // Because a null idactivity is bound as an empty string, two such rows for one
	        // idcompany form the same pair, and the second insert fails the UNIQUE constraint.
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.IDACTIVITY.getName())));
	        stmt.bindLong(col++, values.getAsLong(Columns.RESTAURANT.getName()));
	        stmt.bindLong(col++, values.getAsLong(Columns.SERVICES.getName()));
	        stmt.bindString(col++, defaultString(values.getAsString(Columns.ACTIVITY.getName())));
	        stmt.bindLong(col++, values.getAsLong(Columns.MODIFIED_DATE.getName()));
        }

        /**
         * Private constructor: only static members are used.
         */
        private companies_activities() { }
    }
}
