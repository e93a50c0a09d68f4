/*
 * Logs on to a CMS through the Crystal Enterprise SDK, finds a server object of a given kind on
 * the CMS's own machine, reads one named property from it, and checks that property against an
 * expected value with a comparison operator. The result is reported only as the process exit code.
 * main parses the arguments, connect stores the session in static state, handleSIAData checks the
 * server kind, type and operator against underscore-delimited lists, and matchPropertyValue
 * queries the InfoStore and passes the property to the compare method for its type. connect must
 * have set the session before matchPropertyValue runs, and nothing but the usage text is printed
 * unless tracing is switched on.
 */
package com.torvevia.setup;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;
import com.crystaldecisions.sdk.occa.infostore.IInfoObject;
import com.crystaldecisions.sdk.occa.infostore.IInfoObjects;
import com.crystaldecisions.sdk.occa.infostore.IInfoStore;
import com.crystaldecisions.sdk.plugin.desktop.server.IServer;
import com.crystaldecisions.sdk.properties.IProperties;
import com.crystaldecisions.sdk.properties.IProperty;
import com.crystaldecisions.sdk.properties.internal.PropertyIDs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class SIAStatusQuery {

	/**
	 * Process exit codes: 0 means the comparison held and each negative value names one failure.
	 * Most platforms report the exit status modulo 256, so a caller sees -1 as 255.
	 */
	private static final int EXIT_MATCH_CORRECT					=  0;
	private static final int EXIT_MATCH_INCORRECT				= -1;
	private static final int EXIT_NO_INFOSTORE_DATA				= -2;
	private static final int EXIT_EMPTY_QUERY_RESULT			= -3;
	private static final int EXIT_INVALID_PROPERTY_NAME			= -4;
	private static final int EXIT_NON_SUPPORTED_SERVER			= -5;
	private static final int EXIT_NON_SUPPORTED_PROPERTY_TYPE	= -6;
	private static final int EXIT_NON_SUPPORTED_OPERATOR		= -7;
	private static final int EXIT_INAPPROPRIATE_OPERATOR_ON_BOOLEAN
																= -8;
	private static final int EXIT_INVALID_NUMBER_FORMAT			= -9;
	private static final int EXIT_INVALID_DOUBLE_FORMAT			=-10;
	private static final int EXIT_PROPERTYBAG_STATUS			=-11;
	private static final int EXIT_UNDEFINED_PROPERTY_NAME		=-12;
	private static final int EXIT_NEVER_HAPPEN					=-21;
	private static final int EXIT_USAGE							=-22;
	private static final int EXIT_EXCEPTION_GENERAL				=-23;
	private static final int EXIT_EXCEPTION_SDK					=-24;
	private static final int EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR=-25;
	private static final int EXIT_CMS_LOGON_FAILURE				=-26;

	/**
	 * Membership is tested by wrapping the candidate in underscores, so "_aps_" matches but a
	 * fragment such as "ap" does not. The test is case-sensitive and main does not lowercase the
	 * server argument, so dashboardEngine must be passed with its capital E.
	 */
	private static final String SUPPORTED_SERVER_LIST        = "_aps_pjs_cacheserver_pageserver_dashboardEngine_eventserver_jobserver_fileserver_webiserver_connectionserver_fileserver_";
	private static final String SUPPORTED_PROPERTY_TYPE      = "_string_boolean_integer_double_date_propertybag_";
	private static final String SUPPORTED_OPERATOR           = "_eq_ne_gt_lt_ge_le_";

	/**
	 * Up to five logon attempts, with a 5000 ms sleep after each null session, so at most 25
	 * seconds of waiting.
	 */
	private static final int	CONNECTION_RETRY             = 5;
	private static final int	CONNECTION_SLEEP             = 5000;

	/**
	 * The one session shared by connect, matchPropertyValue and disconnect. Only connect assigns
	 * it.
	 */
	private static IEnterpriseSession m_session				= null;
	/**
	 * While false, info and error print nothing, so without the trace argument the exit code is
	 * the only result.
	 */
	private static boolean            m_loggingEnable		= false;

	// Reuses an existing session instead of logging on again.
	private static boolean connect( String cmsName,
									String user,
									String password,
									String authentication) {

		// Retry the logon a few times before giving up.
		if( m_session == null ) {
			try {
				ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
				for( int counter = 0; counter < CONNECTION_RETRY; ++counter ) {
					// The loop repeats only when logon returns null. Any exception goes straight
					// to the catch blocks below and ends the process, so an exception is never
					// retried.
					m_session = sessionMgr.logon( user, password, cmsName, authentication );
					if( m_session != null ) {
						return true;
					}
					Thread.sleep( CONNECTION_SLEEP );
				}
			} catch( NoClassDefFoundError ncdfe ) {
					error( ncdfe.getMessage() );
					error( "connect::EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR" );
					// Exiting here, rather than returning false, means main reports
					// EXIT_CMS_LOGON_FAILURE only when every attempt returned null.
					System.exit( EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR );
			} catch( SDKException sdke ) {
					error( sdke.getMessage() );
					error( "connect::EXIT_EXCEPTION_SDK" );
					System.exit( EXIT_EXCEPTION_SDK );
			} catch( Exception e ) {
					error( e.getMessage() );
					error( "connect::EXIT_EXCEPTION_GENERAL" );
					System.exit( EXIT_EXCEPTION_GENERAL );
			}
		} else {
			return true;
		}
		// Reached after all five attempts returned null, so this yields false.
		return m_session != null;
	}

	private static void disconnect() {
		if( m_session != null ) {
			m_session.logoff();
		}
	}

	/**
	 * The port and the domain are stripped: "host.corp:6400" and "host.corp" both give "host".
	 */
	private static String getMachineNameOnly( String fullyQualifiedCMSName ) {
		// Remove trailing port number.
		int portNumberPos = fullyQualifiedCMSName.indexOf(":");
		// With no colon the whole string is kept: "cms1" passes through as "cms1".
		if( portNumberPos == -1 ) {
			portNumberPos = fullyQualifiedCMSName.length();
		}
		String trimmedCmsName = fullyQualifiedCMSName.substring(0, portNumberPos );
		// Remove domain name.
		int domainNamePos = trimmedCmsName.indexOf(".");
		if( domainNamePos == -1 ) {
			return trimmedCmsName;
		}
		return trimmedCmsName.substring(0, domainNamePos);
	}

	/**
	 * Prints to standard output whatever the trace flag says. Replacing underscores with spaces
	 * leaves a leading and a trailing space on each list.
	 */
	protected static void usage() {
		System.out.println("An utility queries the SIA properties by using BOE Java SDK");
		System.out.print  ("  usage: java -jar SIAStatusQuery.jar ");
		System.out.print  ("CMSName:CMSPort UserName Password Authentication ");
		System.out.print  ("server propertyName operator propertyValue propertyType [trace]");
		System.out.println("");
		System.out.println("");
		System.out.println("    server   = " + SUPPORTED_SERVER_LIST.replaceAll("_", " ") );
		System.out.println("    operator = " + SUPPORTED_OPERATOR.replaceAll("_", " ") );
		System.out.println("    type     = " + SUPPORTED_PROPERTY_TYPE.replaceAll("_", " ") );
		System.out.println("");
	}

	protected static void info( String string ) {
		if( m_loggingEnable == false ) {
			return;
		}
		System.out.println( "[INFO] " + string );
	}

	/**
	 * Goes to standard output, not standard error, and is silenced by the same flag as info.
	 */
	protected static void error( String string ) {
		if( m_loggingEnable == false ) {
			return;
		}
		System.out.println( "[ERROR] " + string );
	}

	/**
	 * Compares case-insensitively and maps the sign of the difference to the operators that accept
	 * it. For example, value "Running" against expected "running" gives 0, so eq, ge and le
	 * succeed and ne fails.
	 */
	protected static int compareStringProperty ( IProperty property,
												 String    propertyName,
												 String    expectedPropertyValue,
												 String    operator ) {
		// A value that is not a String throws ClassCastException here. The general catch in
		// matchPropertyValue turns it into EXIT_EXCEPTION_GENERAL.
		String propertyValue = (String)property.getValue();
		info( " Status : " + propertyName + " = " + propertyValue );

		int diff = propertyValue.compareToIgnoreCase( expectedPropertyValue );
		if( diff < 0 ) { // i.e. propertyValue < expectedPropertyValue
			if ( operator.compareToIgnoreCase( "lt" ) == 0 ||
				 operator.compareToIgnoreCase( "le" ) == 0 ||
				 operator.compareToIgnoreCase( "ne" ) == 0 ) {
				return EXIT_MATCH_CORRECT;
			}
			return EXIT_MATCH_INCORRECT;
		} else {
			if( diff == 0 ) { // i.e. propertyValue == expectedPropertyValue
				if( operator.compareToIgnoreCase( "eq" ) == 0 ||
					operator.compareToIgnoreCase( "ge" ) == 0 ||
					operator.compareToIgnoreCase( "le" ) == 0 ) {
					return EXIT_MATCH_CORRECT;
				}
				return EXIT_MATCH_INCORRECT;
			} else {
				if( diff > 0 ) { // i.e. propertyValue > expectedPropertyValue
					if( operator.compareToIgnoreCase( "gt" ) == 0 ||
					    operator.compareToIgnoreCase( "ge" ) == 0 ||
					    operator.compareToIgnoreCase( "ne" ) == 0 ) {
						return EXIT_MATCH_CORRECT;
					}
					return EXIT_MATCH_INCORRECT;
				}
			}
		}
		// The difference is always negative, zero or positive, so one branch above always returns
		// first.
		return ( EXIT_NEVER_HAPPEN );
	}

	/**
	 * Only eq and ne apply. An expected value other than true or false, in any case, matches
	 * neither branch and ends as EXIT_MATCH_INCORRECT. For example, a true property with "ne
	 * false" returns 0.
	 */
	protected static int compareBooleanProperty( IProperty property,
												 String    propertyName,
												 String    expectedPropertyValue,
												 String    operator ) {
		// The operator is checked before the value is read, so a wrong operator returns -8 even if
		// the property is not a Boolean.
		if( operator.compareToIgnoreCase( "eq" ) != 0 &&
			operator.compareToIgnoreCase( "ne" ) != 0 ) {
			return EXIT_INAPPROPRIATE_OPERATOR_ON_BOOLEAN;
		}
		Boolean propertyValue = (Boolean)property.getValue();
		info( " Status : " + propertyName + " = " + propertyValue );

		if( propertyValue.booleanValue() ) {
			if(  operator.compareToIgnoreCase( "eq" ) == 0 &&
				 expectedPropertyValue.compareToIgnoreCase( "true" ) == 0 ) {
				return EXIT_MATCH_CORRECT;
			} else
			if( operator.compareToIgnoreCase( "ne" ) == 0 &&
				expectedPropertyValue.compareToIgnoreCase( "false" ) == 0 ) {
				return EXIT_MATCH_CORRECT;
			}
		} else {
			if(  operator.compareToIgnoreCase( "eq" ) == 0 &&
				 expectedPropertyValue.compareToIgnoreCase( "false" ) == 0 ) {
				return EXIT_MATCH_CORRECT;
			} else
			if( operator.compareToIgnoreCase( "ne" ) == 0 &&
				expectedPropertyValue.compareToIgnoreCase( "true" ) == 0 ) {
				return EXIT_MATCH_CORRECT;
			}
		}
		return ( EXIT_MATCH_INCORRECT );
	}

	/**
	 * For example, property 3 with expected "5" and operator le takes the first branch and returns
	 * 0.
	 */
	protected static int compareIntegerProperty( IProperty property,
			 									 String    propertyName,
			 									 String    expectedPropertyValue,
			 									 String    operator ) {
		Integer propertyValue = (Integer)property.getValue();
		info( " Status : " + propertyName + " = " + propertyValue );

		try {
			int propertyInt = propertyValue.intValue();
			// Only whole numbers parse. "12.5" or an empty string throws and yields
			// EXIT_INVALID_NUMBER_FORMAT.
			int expectedInt  = Integer.parseInt( expectedPropertyValue );
			if( propertyInt < expectedInt ) { // i.e. propertyValue < expectedPropertyValue
				if ( operator.compareToIgnoreCase( "lt" ) == 0 ||
					 operator.compareToIgnoreCase( "le" ) == 0 ||
					 operator.compareToIgnoreCase( "ne" ) == 0 ) {
					return EXIT_MATCH_CORRECT;
				}
				return EXIT_MATCH_INCORRECT;
			} else {
				if( propertyInt == expectedInt ) { // i.e. propertyValue == expectedPropertyValue
					if( operator.compareToIgnoreCase( "eq" ) == 0 ||
						operator.compareToIgnoreCase( "ge" ) == 0 ||
						operator.compareToIgnoreCase( "le" ) == 0 ) {
						return EXIT_MATCH_CORRECT;
					}
					return EXIT_MATCH_INCORRECT;
				} else {
					if( propertyInt > expectedInt ) { // i.e. propertyValue > expectedPropertyValue
						if( operator.compareToIgnoreCase( "gt" ) == 0 ||
						   	operator.compareToIgnoreCase( "ge" ) == 0 ||
							operator.compareToIgnoreCase( "ne" ) == 0 ) {
							return EXIT_MATCH_CORRECT;
						}
						return EXIT_MATCH_INCORRECT;
					}
				}
			}
		} catch( NumberFormatException nfe ) {
			return EXIT_INVALID_NUMBER_FORMAT;
		}
		return ( EXIT_NEVER_HAPPEN );
	}

	protected static int compareDoubleProperty( IProperty property,
												String    propertyName,
												String    expectedPropertyValue,
												String    operator ) {
		Double propertyValue = (Double)property.getValue();
		info( " Status : " + propertyName + " = " + propertyValue );

		try {
			double propertyDouble = propertyValue.doubleValue();
			// parseDouble accepts forms such as "1e3" and "NaN". If either side is NaN, none of
			// the three comparisons below holds and EXIT_NEVER_HAPPEN is returned.
			double expectedDouble = Double.parseDouble( expectedPropertyValue );

			if( propertyDouble < expectedDouble ) { // i.e. propertyValue < expectedPropertyValue
				if ( operator.compareToIgnoreCase( "lt" ) == 0 ||
					 operator.compareToIgnoreCase( "le" ) == 0 ||
					 operator.compareToIgnoreCase( "ne" ) == 0 ) {
					return EXIT_MATCH_CORRECT;
				}
				return EXIT_MATCH_INCORRECT;
			} else {
				if( propertyDouble == expectedDouble ) { // i.e. propertyValue == expectedPropertyValue
					if( operator.compareToIgnoreCase( "eq" ) == 0 ||
						operator.compareToIgnoreCase( "ge" ) == 0 ||
						operator.compareToIgnoreCase( "le" ) == 0 ) {
						return EXIT_MATCH_CORRECT;
					}
					return EXIT_MATCH_INCORRECT;
				} else {
					if( propertyDouble > expectedDouble ) { // i.e. propertyValue > expectedPropertyValue
						if( operator.compareToIgnoreCase( "gt" ) == 0 ||
						   	operator.compareToIgnoreCase( "ge" ) == 0 ||
							operator.compareToIgnoreCase( "ne" ) == 0 ) {
							return EXIT_MATCH_CORRECT;
						}
						return EXIT_MATCH_INCORRECT;
					}
				}
			}
		} catch( NumberFormatException nfe ) {
			return EXIT_INVALID_DOUBLE_FORMAT;
		}
		return ( EXIT_NEVER_HAPPEN );
	}

	protected static int compareDateProperty( IProperty property,
											  String    propertyName,
											  String    expectedPropertyValue,
											  String    operator ) {
		Date   date   = (Date) property.getValue();
		// Formats in the JVM's default time zone and drops the time of day, so any time on the
		// same calendar day compares as equal.
		String strDate = new SimpleDateFormat("yyyy-MM-dd").format( date );
		info( " Status : " + propertyName + " = " + strDate );

		// This is a plain string comparison, so the expected value must use the same zero-padded
		// yyyy-MM-dd form. For such strings, character order matches calendar order.
		int diff = strDate.compareTo( expectedPropertyValue );
		if( diff < 0 ) { // i.e. propertyValue < expectedPropertyValue
			if ( operator.compareToIgnoreCase( "lt" ) == 0 ||
				 operator.compareToIgnoreCase( "le" ) == 0 ||
				 operator.compareToIgnoreCase( "ne" ) == 0 ) {
				return EXIT_MATCH_CORRECT;
			}
			return EXIT_MATCH_INCORRECT;
		} else {
			if( diff == 0 ) { // i.e. propertyValue == expectedPropertyValue
				if( operator.compareToIgnoreCase( "eq" ) == 0 ||
					operator.compareToIgnoreCase( "ge" ) == 0 ||
					operator.compareToIgnoreCase( "le" ) == 0 ) {
					return EXIT_MATCH_CORRECT;
				}
				return EXIT_MATCH_INCORRECT;
			} else {
				if( diff > 0 ) { // i.e. propertyValue > expectedPropertyValue
					if( operator.compareToIgnoreCase( "gt" ) == 0 ||
						operator.compareToIgnoreCase( "ge" ) == 0 ||
						operator.compareToIgnoreCase( "ne" ) == 0 ) {
						return EXIT_MATCH_CORRECT;
					}
					return EXIT_MATCH_INCORRECT;
				}
			}
		}
		return ( EXIT_NEVER_HAPPEN );
	}

	/**
	 * Walks a property bag recursively and prints one line per entry through info. Each line is
	 * "+" followed by depth-1 dashes and the property name. Containers end with "*" and recurse at
	 * depth+1, while leaves show "=value". At depth 3 a leaf prints as "+--NAME=value".
	 */
	protected static void displayPropertyBagInfo( IProperties parentProperties, int depth ) {
	    // keySet is untyped, so it goes through a raw Set and then an unchecked cast. The keys are
	    // integer property IDs, which idToName turns back into the names getProperty needs.
	    Set<Integer> keys = (Set<Integer>) (Set) parentProperties.keySet();
	    for( Iterator<Integer> labels = keys.iterator(); labels.hasNext(); ) {
	    	int labelID = (labels.next()).intValue();
	    	String labelString = PropertyIDs.idToName( labelID );
	    	IProperty property = parentProperties.getProperty( labelString );
	    	boolean bIsContainer = property.isContainer();
	    	String displayLabel = "+";
	    	for( int i = 1; i < depth; ++i ) {
	    		displayLabel += "-";
	    	}
	    	displayLabel += labelString;

	    	String displayStr;
	    	if( bIsContainer ) {
		      displayStr = displayLabel + "*";
		    } else {
		      displayStr = displayLabel + "=" + property.getValue().toString();
		    }
	    	info( displayStr );

	    	if( bIsContainer ) {
		      displayPropertyBagInfo( parentProperties.getProperties( labelString ), depth + 1 ); // Recursive
		    }
		}   // eo for(Iterator labels=keys.iterator();;)
	}

	/**
	 * Checks the server kind, then the type, then the operator, and returns at the first failure.
	 * Only when all three pass does the InfoStore get queried.
	 */
	protected static int handleSIAData( String server,
										String propertyName,
										String propertyValue,
										String propertyType,
										String operator ) {

		if( SUPPORTED_SERVER_LIST.indexOf( "_" + server + "_" ) == -1 ) {
			error( "Invalid server:   " + server );
			info ( "Supported server: " + SUPPORTED_SERVER_LIST.replaceAll("_", " ") );
			error( "handleServerData::EXIT_NON_SUPPORTED_SERVER" );
			return EXIT_NON_SUPPORTED_SERVER;
		}
		if( SUPPORTED_PROPERTY_TYPE.indexOf( "_" + propertyType + "_") == -1 ) {
			error( "Invalid type:   " + propertyType );
			info ( "Supported type: " + SUPPORTED_PROPERTY_TYPE.replaceAll("_", " ") );
			error( "handleServerData::EXIT_NON_SUPPORTED_PROPERTY_TYPE" );
			return EXIT_NON_SUPPORTED_PROPERTY_TYPE;
		}
		if( SUPPORTED_OPERATOR.indexOf( "_" + operator + "_") == -1 ) {
			error( "Invalid operator:   " + operator );
			info ( "Supported operator: " + SUPPORTED_OPERATOR.replaceAll("_", " ") );
			error( "handleServerData::EXIT_NON_SUPPORTED_OPERATOR" );
			return EXIT_NON_SUPPORTED_OPERATOR;
		}
		int matchResult = matchPropertyValue( server, propertyName, propertyValue, propertyType, operator );
		info( "Matching is done with result = " + matchResult );
		return matchResult;
	}

	protected static int matchPropertyValue( String server,
											 String propertyName,
											 String expectedPropertyValue,
											 String propertyType,
											 String operator ) {
		int serverTempStatus;
		info( "Checking on server [" + server + "] " + propertyName + " " + operator + " " + expectedPropertyValue + " (" + propertyType + ")" );

		try {
			// Any failure below, including a ClassCastException from a compare method, becomes a
			// return code in the catch blocks rather than an exit.
			IInfoStore iStore = (IInfoStore) m_session.getService("InfoStore");

			if( iStore == null ) {
				error( "matchPropertyValue::EXIT_NO_INFOSTORE_DATA" );
				return ( EXIT_NO_INFOSTORE_DATA );
			}

			// Takes the host part of the session's CMS name. For example, "Host.corp:6400" gives
			// "Host".
			String machineName  = getMachineNameOnly( m_session.getCMSName() );
			// In String.format, %% becomes a literal %, %s takes the first argument and %S
			// upper-cases the second. With "Host" this gives LIKE 'host%' OR LIKE 'HOST%', which
			// matches server names that start with the machine name in either case.
			String baseQuery    = "SELECT * FROM CI_SYSTEMOBJS "                       +
		 			              "WHERE (SI_SERVER_NAME LIKE '%s%%' OR SI_SERVER_NAME LIKE '%S%%') ";
			String containerKey = "AND SI_PARENTID = 16 ";
			// The server kind is joined in before format runs. handleSIAData has already limited
			// it to the listed names, so it holds no % sequences that format would act on.
			String query        = baseQuery + containerKey + "AND SI_SERVER_KIND = '" + server + "' ";
			String okQuery      = String.format( query,
												 machineName.toLowerCase(),
												 machineName.toUpperCase() );
			info(" SQL    : " + okQuery );
			IInfoObjects infoObjects = iStore.query( okQuery );
			int size = infoObjects.size();
			info(" Size   : " + size );

			if( size == 0 ) {
				error( "matchPropertyValue::EXIT_EMPTY_QUERY_RESULT" );
		        return ( EXIT_EMPTY_QUERY_RESULT );
		    }

		    // When several servers of this kind match, only the first returned object is read.
		    IServer iServer = (IServer) infoObjects.get( 0 );  // Get first object
		    String  serverName         = iServer.getName();
		    String  serverFriendlyName = iServer.getFriendlyName();
		    info(" Server : " + serverName + "(" + serverFriendlyName + ")" );

		    IProperties properties = ( (IInfoObject)infoObjects.get( 0 ) ).properties();
		    IProperty property = properties.getProperty( propertyName );
		    if( property == null ) {
				error( "matchPropertyValue::EXIT_INVALID_PROPERTY_NAME" );
		        return ( EXIT_INVALID_PROPERTY_NAME );
		    }
		    // main has already lowercased the type, and handleSIAData has limited it to the
		    // supported list.
		    if( propertyType.compareToIgnoreCase( "string" ) == 0 ) {
		    	return compareStringProperty( property, propertyName, expectedPropertyValue, operator );
		    } else
		    if( propertyType.compareToIgnoreCase( "boolean" ) == 0 ) {
				return compareBooleanProperty( property, propertyName, expectedPropertyValue, operator );
			} else
			if( propertyType.compareToIgnoreCase( "integer" ) == 0 ) {
				return compareIntegerProperty( property, propertyName, expectedPropertyValue, operator );
			} else
			if( propertyType.compareToIgnoreCase( "double" ) == 0 ) {
				return compareDoubleProperty( property, propertyName, expectedPropertyValue, operator );
			} else
			if( propertyType.compareToIgnoreCase( "date" ) == 0 ) {
				return compareDateProperty( property, propertyName, expectedPropertyValue, operator );
			} else
			if( propertyType.compareToIgnoreCase( "propertybag" ) == 0 ) {
				info("");
				info("Display Property Bag Info");
				info("=========================");
				info( propertyName );
				// The whole bag is printed, and the operator and expected value are ignored. This
				// branch always returns EXIT_PROPERTYBAG_STATUS, and without trace it prints
				// nothing.
				displayPropertyBagInfo( properties.getProperties( propertyName ), 1 );
				return ( EXIT_PROPERTYBAG_STATUS );
			} else {
				// Not reached, because handleSIAData rejects any type outside the six handled
				// above.
				return ( EXIT_NEVER_HAPPEN );
			}
		} catch( NoClassDefFoundError ncdfe ) {
			error( ncdfe.getMessage() );
			error( "matchPropertyValue::EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR" );
			serverTempStatus = EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR;
		} catch( SDKException sdke ) {
			error( sdke.getMessage() );
			error( "matchPropertyValue::EXIT_EXCEPTION_SDK" );
	        serverTempStatus = EXIT_EXCEPTION_SDK;
	    } catch( Exception e ) {
		    error( e.getMessage() );
			error( "matchPropertyValue::EXIT_EXCEPTION_GENERAL" );
			serverTempStatus = EXIT_EXCEPTION_GENERAL;
		}
		return serverTempStatus;
	} // matchPropertyValue()

	public static void main( String[] args ) {
		// Nine arguments are required, with an optional tenth. Any fewer prints usage and exits
		// with EXIT_USAGE.
		if( args.length < 9 ) {
			usage();
			System.exit( EXIT_USAGE );
		}

		String cmsName        = args[0];
		String user           = args[1];
		String password       = args[2];
		String authentication = args[3];
		String server         = args[4];
		String propertyName   = args[5];
		// Lowercasing here lets "EQ" or "Integer" pass the case-sensitive list checks in
		// handleSIAData.
		String operator       = args[6].toLowerCase(); // lower case for comparison
		String propertyValue  = args[7];
		String propertyType   = args[8].toLowerCase(); // lower case for comparison

		if( args.length > 9 ) {
			// Only the word trace, in any case, turns logging on. Any other tenth argument leaves
			// it off.
			m_loggingEnable = ( args[9].compareToIgnoreCase( "trace" ) == 0 );
			info( "*************" );
			info( "**  TRACE  **" );
			info( "*************" );
		}

		// An empty or "undefined" property name exits before any logon is attempted.
		if( propertyName.equalsIgnoreCase("undefined") || propertyName.equals("") ) {
			info( "Skipping action as property to query for is undefined or blank: [" + propertyName + "]" );
			System.exit( EXIT_UNDEFINED_PROPERTY_NAME );
		}

		try {
			if( !connect( cmsName, user, password, authentication ) ) {
				error( "Cannot connect: cms(" + cmsName + ") username(" + user + ") authentication(" + authentication + ")" );
				error( "main::EXIT_CMS_LOGON_FAILURE" );
				System.exit( EXIT_CMS_LOGON_FAILURE );
			}

			info( "Current CMS: " + m_session.getCMSName() );

			int status = handleSIAData( server, propertyName, propertyValue, propertyType, operator );

			// Logs off before exiting with the status from the comparison. System.exit does not
			// return, so the lines after the catch blocks are not reached on this path.
			disconnect();
			System.exit( status );

		} catch( NoClassDefFoundError ncdfe) {
			error( ncdfe.getMessage() );
			error( "main::EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR" );
			System.exit( EXIT_EXCEPTION_NOCLASSDEFFOUNDERROR );
		} catch( Exception e ) {
			error( e.getMessage() );
			error( "main::EXIT_EXCEPTION_GENERAL" );
			System.exit( EXIT_EXCEPTION_GENERAL );
		}
		error( "This message shouldn't be printed out" );
		error( "main::EXIT_NEVER_HAPPEN" );
		System.exit( EXIT_NEVER_HAPPEN );
	} // main()
} // SIAStatusQuery class
